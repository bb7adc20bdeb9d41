package com.ixrerex.nv;

/** Stand-in for the identity-verification vendor SDK's NetverifyInitiateCallback (not obtainable): the outcome of NetverifySDK.initiate. */
public interface NetverifyInitiateCallback {

    void onNetverifyInitiateSuccess();

    void onNetverifyInitiateError(String errorCode, String errorMessage, boolean retryPossible);
}
