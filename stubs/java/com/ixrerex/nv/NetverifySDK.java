package com.ixrerex.nv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.MobileSDK;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.custom.NetverifyCustomSDKController;
import com.ixrerex.nv.custom.NetverifyCustomSDKInterface;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.standin.IdentityServer;

import java.io.File;

/**
 * Stand-in for the identity-verification vendor SDK's NetverifySDK (not obtainable): ID verification for a
 * merchant, with the SDK's own screen (getIntent, NetverifyActivity; the result comes back to the app's
 * onActivityResult under REQUEST_CODE) or the app's own views (start with a custom interface).
 */
public class NetverifySDK extends MobileSDK {

    public static final int REQUEST_CODE = 200;
    public static final String EXTRA_SCAN_REFERENCE = "com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE";
    public static final String EXTRA_SCAN_DATA = "com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_DATA";
    public static final String EXTRA_ERROR_CODE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixrerex.nv.NetverifySDK.EXTRA_ERROR_MESSAGE";
    static final String EXTRA_VERIFICATION = "com.ixrerex.nv.NetverifySDK.EXTRA_VERIFICATION";

    private final CredentialsModel credentials = new CredentialsModel();
    private boolean enableVerification;

    private NetverifySDK(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException {
        super(activity);
        checkSDKRequirements(activity, false);
        if (apiToken == null || apiSecret == null || dataCenter == null) {
            throw new NullPointerException("apiToken, apiSecret and dataCenter must be set");
        }
        credentials.setApiToken(apiToken);
        credentials.setApiSecret(apiSecret);
        credentials.setDataCenter(dataCenter);
    }

    public static NetverifySDK create(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException {
        return new NetverifySDK(activity, apiToken, apiSecret, dataCenter);
    }

    public static boolean isSupportedPlatform(Context context) {
        return isSupportedPlatform(context, false);
    }

    /** Whether a su binary is on the device. */
    public static boolean isRooted(Context context) {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** With verification the user's face is taken as well and must be the document holder's. */
    public void setEnableVerification(boolean enableVerification) {
        this.enableVerification = enableVerification;
    }

    /** Opens a verification with the servers; the callback comes on the UI thread. */
    public void initiate(final NetverifyInitiateCallback callback) {
        final IdentityServer.Reply reply = IdentityServer.get().initiateVerification(
                IdentityServer.basic(credentials.getApiToken(), credentials.getApiSecret()));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reply.status == 200) {
                callback.onNetverifyInitiateSuccess();
            } else {
                callback.onNetverifyInitiateError(String.valueOf(reply.status), "Authorization failed", false);
            }
        });
    }

    public Intent getIntent() throws MissingPermissionException {
        if (!hasAllRequiredPermissions(rootActivity)) {
            throw new MissingPermissionException(getMissingPermissions(rootActivity));
        }
        return getIntent(rootActivity, NetverifyActivity.class, credentials).putExtra(EXTRA_VERIFICATION, enableVerification);
    }

    @Override
    public void start() throws MissingPermissionException {
        rootActivity.startActivityForResult(getIntent(), REQUEST_CODE);
    }

    /** Starts a verification in the app's own views. */
    public NetverifyCustomSDKController start(NetverifyCustomSDKInterface callback) throws SDKNotConfiguredException, MissingPermissionException {
        if (callback == null) {
            throw new IllegalArgumentException("NetverifyCustomSDKInterface must be set");
        }
        if (rootActivity == null) {
            throw new SDKNotConfiguredException("The SDK is destroyed");
        }
        if (!hasAllRequiredPermissions(rootActivity)) {
            throw new MissingPermissionException(getMissingPermissions(rootActivity));
        }
        return new NetverifyCustomSDKController(credentials, enableVerification, callback);
    }

    @Override
    public void destroy() {
        super.destroy();
        rootActivity = null;
    }
}
