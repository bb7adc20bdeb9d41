/*
 * Lists the error cases the auth flow can report, each pairing a code string, a string resource id
 * for the user-facing message and a flag saying whether a retry is offered. The three accessors
 * return these fields unchanged to callers that see only the IxrerexErrorCase interface.
 */
package ixrerex.auth;

import com.ixrerex.auth.R;
import com.ixrerex.sdk.exception.IxrerexErrorCase;

public enum AuthErrorCase implements IxrerexErrorCase {
    /**
     * Only this case and DEVICE_IS_OFFLINE pass true for retryable; every other case passes false.
     */
    GENERAL_NETWORK_ERROR("", R.string.ixrerex_error_network_problems, true),
    /**
     * Several cases share the same message resource, so callers must compare the enum constant
     * rather than message() to tell them apart.
     */
    CERTIFICATE_ERROR("", R.string.ixrerex_error_auth_failed, false),
    AUTH_FAILED("", R.string.ixrerex_error_auth_failed, false),
    INVALID_CREDENTIALS("", R.string.ixrerex_error_auth_failed, false),
    DEVICE_IS_OFFLINE("", R.string.ixrerex_error_device_is_offline, true),
    OCR_LOADING_FAILED("", R.string.ixrerex_error_startup_error, false),
    CANCEL_TYPE_USER("", R.string.ixrerex_error_cancelled_by_user, false),
    NO_CAMERA_CONNECTION("", R.string.ixrerex_error_no_camera_connection, false),
    ALE_KEY_NOT_VALID("", R.string.ixrerex_error_certificate_not_valid_anymore, false),
    TRANSACTION_FINISHED("", R.string.ixrerex_error_transaction_already_finished, false),
    ENROLLMENT_INVALID("", R.string.authentication_error_enrollment_invalid, false),
    PROCESSING_FAILED("", R.string.authentication_error_processing_failed, false),;

    protected String errorCode;
    protected int messageId;
    protected boolean retryable;

    /**
     * Each constant is built once when the enum class loads; nothing in this type reassigns the
     * fields afterwards.
     */
    AuthErrorCase(String errorCode, int messageId, boolean retryable) {
        this.errorCode = errorCode;
        this.messageId = messageId;
        this.retryable = retryable;
    }

    @Override
    public String code() {
        return errorCode;
    }

    @Override
    public int message() {
        return messageId;
    }

    @Override
    public boolean retry() {
        return retryable;
    }
}
