package com.braletor.tools.jumioandroid;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixrerex.MobileSDK;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.NetverifyInitiateCallback;
import com.ixrerex.nv.NetverifySDK;
import com.braletor.eagle.base.utils.ToastUtil;
import com.orhanobut.logger.Logger;

/**
 * Lazily created singleton. It builds the Netverify SDK from ModuleManager credentials and
 * launches the SDK's default verification activity.
 */
public class IxrerexManager {

    private static final String TAG = "IxrerexManager";

    public static final String DEFAULT = "default";
    public static final String CUSTOM = "custom";

    private static IxrerexManager instance;
    private NetverifySDK netverifySDK;
    private String apiToken;
    private String apiSecret;

    private static final int PERMISSION_REQUEST_CODE_NETVERIFY = 303;
    public static final int GOOGLE_VISION_REQUEST_CODE = 1000;

    private IxrerexManager() {
    }

    public static IxrerexManager getInstance() {
        // The lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (IxrerexManager.class) {
                if (instance == null) {
                    instance = new IxrerexManager();
                }
            }
        }
        return instance;
    }

    public void identityVerify(Activity activity, String type) {
        // Credentials are re-read on every call, so changes in ModuleManager apply to the next
        // verification.
        apiToken = ModuleManager.getInstance().getApiToken();
        apiSecret = ModuleManager.getInstance().getApiSecret();
        if (activity == null) {
            ToastUtil.normal("activity cannot be empty!");
            return;
        }

        // A null or empty token or secret stops here, before any SDK object is created.
        if (TextUtils.isEmpty(apiToken) || TextUtils.isEmpty(apiSecret)) {
            ToastUtil.normal("config apiToken and apiSecret!");
            return;
        }

        // An SDK instance is created for every type, but only DEFAULT launches anything. CUSTOM
        // and other values only initialize.
        initializeNetverifySDK(activity);
        if (DEFAULT.equals(type)) {
            defaultVerify(activity);
        }
    }


    /**
     * Checks for all required permissions and requests the missing ones.
     *
     * @param activity    context reference
     * @param requestCode permission request code
     * @return true if all required permissions are granted
     */
    private boolean checkPermissions(Activity activity, int requestCode) {
        // Missing permissions are requested only on API 23 and above, and false is returned either
        // way. The verification does not continue by itself after the user grants them.
        if (!MobileSDK.hasAllRequiredPermissions(activity)) {
            String[] array = MobileSDK.getMissingPermissions(activity);
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(array, requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

    private void defaultVerify(final Activity activity) {
        if (checkPermissions(activity, PERMISSION_REQUEST_CODE_NETVERIFY)) {
            try {
                // Null when initializeNetverifySDK failed.
                if (netverifySDK != null) {
                    // The result comes back to the activity's onActivityResult under
                    // NetverifySDK.REQUEST_CODE.
                    activity.startActivityForResult(netverifySDK.getIntent(), NetverifySDK.REQUEST_CODE);
                }
            } catch (MissingPermissionException e) {
                // This is thrown if required permissions are not present
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    private void customVerify() {

    }

    /**
     * Initialize the Netverify SDK with needed information
     *
     * @param activity context reference
     */
    private void initializeNetverifySDK(final Activity activity) {
        try {
            //First we check if the SDK is supported on this device
            if (!NetverifySDK.isSupportedPlatform(activity)) {
                Logger.w(TAG, "Device not supported");
            }

            //Second we check if this device is rooted
            if (NetverifySDK.isRooted(activity)) {
                Logger.w(TAG, "Device is rooted");
            }
            //Constructor for initializing or continuing the netverify process
            netverifySDK = NetverifySDK.create(activity, apiToken, apiSecret, IxrerexDataCenter.US);

            /*
               In case you just want to scan the document (and do your own verification),
               call setEnableVerification(false)
            */
            netverifySDK.setEnableVerification(true);

            /*
               Receive a call back when the netverify has finished to initiate
            */
            netverifySDK.initiate(new NetverifyInitiateCallback() {
                @Override
                public void onNetverifyInitiateSuccess() {
                    Logger.d(TAG,"netverify initiate success!");
                }

                @Override
                public void onNetverifyInitiateError(final String errorCode, final String errorMessage, final boolean errorRetryable) {
                    Logger.e(TAG,"netverify initiate error! errorCode:"+errorCode+"  errorMessage:"+errorMessage);
                }
            });
        } catch (PlatformNotSupportedException | NullPointerException e) {
            Log.e(TAG, "Error in initializeNetverifySDK: ", e);
            netverifySDK = null;
        }
    }


    /**
     * Destroys and clears the current SDK. A second call does nothing.
     */
    public void destroySDK() {
        if (netverifySDK != null) {
            netverifySDK.destroy();
            netverifySDK = null;
        }
    }
}
