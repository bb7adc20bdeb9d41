package com.ixrerex.core.network;

/**
 * Stand-in for the identity-verification vendor SDK's EncryptionProvider (not obtainable). The vendor encrypts
 * requests for its servers; the stand-in's servers run in the app's process, so the provider only carries the
 * merchant's authorization.
 */
public interface EncryptionProvider {

    /** The value of the requests' Authorization header. */
    String getAuthorization();
}
