package com.ixrerex.auth.custom;

import com.ixrerex.auth.AuthenticationResult;

/**
 * This interface is used by the AuthenticationCustomSDKController to report results and errors to the implementing app.
 */
public interface AuthenticationCustomSDKInterface {

    /**
     * Gets called when the authentication has successfully finished.
     *
     * @param result the authentication result
     * @param merchantReportingCriteria the transaction reference
     */
    public void onAuthenticationFinished(AuthenticationResult result, String merchantReportingCriteria);

    /**
     * Gets called when the authentication reports an error.
     * The transaction reference is provided if available, null if not.
     *
     * @param errorCode errorCode as String
     * @param message error message as String
     * @param retry whether the last operation can be retried
     * @param merchantReportingCriteria the transaction reference
     */
    public void onAuthenticationError(String errorCode, String message, boolean retry, String merchantReportingCriteria);
}
