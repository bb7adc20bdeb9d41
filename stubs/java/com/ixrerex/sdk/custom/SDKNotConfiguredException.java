package com.ixrerex.sdk.custom;

/** Stand-in for the identity-verification vendor SDK's SDKNotConfiguredException (not obtainable): a custom-UI controller used when it is destroyed or busy. */
public class SDKNotConfiguredException extends Exception {

    public SDKNotConfiguredException(String message) {
        super(message);
    }
}
