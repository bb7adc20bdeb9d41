package com.ixrerex.core.network.ale;

/**
 * Stand-in for the identity-verification vendor SDK's AleSecurityConfig (not obtainable): the key ids and public keys
 * of the request encryption per data center (placeholders here: the stand-in does not encrypt), and the
 * working folder per server.
 */
public class AleSecurityConfig {
    public static final String ALE_KEY_ID_US = "placeholder-key-id-us";
    public static final String ALE_KEY_ID_EU = "placeholder-key-id-eu";
    public static final String ALE_PUBLIC_KEY_US = "placeholder-public-key-us";
    public static final String ALE_PUBLIC_KEY_EU = "placeholder-public-key-eu";

    /** A folder name of its own for each server endpoint. */
    public static String getFolder(String endpoint) {
        return endpoint == null ? null : "ale_" + Integer.toHexString(endpoint.hashCode());
    }
}
