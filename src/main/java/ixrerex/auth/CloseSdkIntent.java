/*
 * Intent that carries an SDK result on the local close action, which AuthenticationController's
 * receiver and finishSDK consume. The success constructor stores the result and marks RESULT_OK,
 * the error constructor stores code and message and marks RESULT_CANCELED, and both carry the
 * transaction reference.
 */
package ixrerex.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.auth.AuthenticationResult;

public class CloseSdkIntent extends Intent {

    /**
     * Package-private; closeSdkFilter and the receiver's check both match on it.
     */
    final static String ACTION = "com.ixrerex.auth.CLOSE_SDK";

    public static final Parcelable.Creator<CloseSdkIntent> CREATOR = new Parcelable.Creator<CloseSdkIntent>() {

        @Override
        public CloseSdkIntent createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public CloseSdkIntent[] newArray(int size) {
            return allocArray(size);
        }

        public CloseSdkIntent parseParcel(Parcel in) {
            return new CloseSdkIntent();
        }

        public CloseSdkIntent[] allocArray(int length) {
            return new CloseSdkIntent[length];
        }
    };

    public CloseSdkIntent() {
        super(ACTION);
    }

    public CloseSdkIntent(AuthenticationResult data, String authenticationTransactionReference) {
        super(ACTION);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA", data);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE", authenticationTransactionReference);
        // RESULT_OK makes finishSDK report a FINISHED event with no error code.
        putExtra("com.ixrerex.auth.RESULT", Activity.RESULT_OK);
    }

    public CloseSdkIntent(String errorCode, String errorMessage, String authenticationTransactionReference) {
        super(ACTION);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE", authenticationTransactionReference);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE", errorCode);
        putExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE", errorMessage);
        // RESULT_CANCELED makes finishSDK put this error code into its CANCELLED analytics event.
        putExtra("com.ixrerex.auth.RESULT", Activity.RESULT_CANCELED);
    }

    public static IntentFilter closeSdkFilter() {
        return new IntentFilter(ACTION);
    }

}
