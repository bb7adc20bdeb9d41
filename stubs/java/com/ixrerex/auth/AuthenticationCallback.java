package com.ixrerex.auth;

/** Stand-in for the identity-verification vendor SDK's AuthenticationCallback (not obtainable): the outcome of AuthenticationSDK.initiate. */
public interface AuthenticationCallback {

    void onAuthenticationInitiateSuccess();

    void onAuthenticationInitiateError(String errorCode, String errorMessage, boolean retryPossible);
}
