/*
 * Runs the verification through the SDK's custom UI, showing a scan view and a confirmation view
 * from the module's own layout. The first button runs startScan, which destroys any earlier
 * presenter, controller and SDK, creates and initiates a new NetverifySDK, and starts it to get a
 * controller. The second button runs startFace, which asks that controller for a scan presenter
 * bound to the two views. The controller and presenter live in fields that the lifecycle overrides
 * pause, resume and destroy, and that initScanView reads to size the scan view. startFace does
 * nothing until startScan has produced a controller.
 */
package com.braletor.tools.jumioandroid;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixrerex.MobileSDK;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.nv.NetverifyInitiateCallback;
import com.ixrerex.nv.NetverifySDK;
import com.ixrerex.nv.custom.NetverifyCustomConfirmationView;
import com.ixrerex.nv.custom.NetverifyCustomSDKController;
import com.ixrerex.nv.custom.NetverifyCustomScanPresenter;
import com.ixrerex.nv.custom.NetverifyCustomScanView;
import com.ixrerex.nv.custom.NetverifyScanMode;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.tools.jumioandroid.impl.NetverifyCustomSDKImpl;
import com.braletor.tools.jumioandroid.impl.NetverifyCustomScanImpl;

/**
 * Registered with ARouter under this path, separate from the two-button module's path.
 */
@Route(path = "/jumioandroid/ixrerexandroidnativemoduletest")
public class IxrerexAndroidNativeModuleTest extends NativeModule {

    private NetverifyCustomScanView customScanView;
    private NetverifyCustomConfirmationView customConfirmationView;
    private NetverifyCustomSDKController customSDKController;
    private NetverifyCustomScanPresenter customScanViewPresenter;
    /**
     * Filled from ModuleManager in initData; create is later called with whatever these hold.
     */
    private String apiToken = null;
    private String apiSecret = null;
    private NetverifySDK netverifySDK = null;
    private static final int PERMISSION_REQUEST_CODE_NETVERIFY_CUSTOM = 303;


    @Override
    public int bindLayoutID() {
        return R.layout.module_jumioandroid;
    }

    /**
     * 初始化view
     */
    @Override
    protected void findViews() {
        // initScanView, called from initData, uses customScanView without a null check, so it
        // depends on this lookup having run first.
        customScanView = findView(R.id.netverifyCustomScanView);
        customConfirmationView = findView(R.id.netverifyCustomConfirmationView);
    }

    /**
     * 获取上一个传来的值
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        apiToken = ModuleManager.getInstance().getApiToken();
        apiSecret = ModuleManager.getInstance().getApiSecret();
        // At this point the presenter is still null, so only the layout params are applied and no
        // ratio is set.
        initScanView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the layout params and, once a presenter exists, the ratio for the new
        // orientation.
        initScanView();
    }

    @Override
    public void onPause() {
        // The presenter is paused before the controller, and onResume resumes them in the reverse
        // order. Both calls share one try, so an SDKNotConfiguredException from the presenter
        // skips the controller's pause.
        try {
            if (customScanViewPresenter != null) {
                customScanViewPresenter.pause();
            }
            if (customSDKController != null) {
                customSDKController.pause();
            }
        } catch (SDKNotConfiguredException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (customSDKController != null) {
                customSDKController.resume();
            }
            if (customScanViewPresenter != null) {
                customScanViewPresenter.resume();
            }
        } catch (SDKNotConfiguredException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (customScanViewPresenter != null) {
                customScanViewPresenter.destroy();
            }
            if (customSDKController != null) {
                customSDKController.destroy();
            }
        } catch (SDKNotConfiguredException e) {
            e.printStackTrace();
        }
        // The SDK is destroyed outside the try, so an exception from the presenter or controller
        // does not skip it.
        if (netverifySDK != null) {
            netverifySDK.destroy();
        }
    }


    private void initScanView() {
        boolean isPortrait = isPortrait();
        // Portrait gives full width and wrapped height. Landscape gives wrapped width and a fixed
        // height of 300 dp converted to pixels for this activity's screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                isPortrait ? ViewGroup.LayoutParams.WRAP_CONTENT : ScreenUtil.dpToPx(getActivity(), 300));
        customScanView.setLayoutParams(params);
        if (customScanViewPresenter != null) {
            float ratio;
            if (isPortrait) {
                // FACE mode gets 0.8 in portrait and 1.66 in landscape; every other mode gets 1.33
                // in both orientations.
                ratio = customScanViewPresenter.getScanMode() == NetverifyScanMode.FACE ? 0.8f : 1.33f;
            } else {
                ratio = customScanViewPresenter.getScanMode() == NetverifyScanMode.FACE ? 1.66f : 1.33f;
            }
            customScanView.setRatio(ratio);
        }
    }

    private void startScan() {
        // Without all required permissions nothing happens, and no permission request is made from
        // here.
        if (MobileSDK.hasAllRequiredPermissions(getActivity())) {
            try {
                if (customScanViewPresenter != null) {
                    // The earlier session is torn down in the order presenter, controller, SDK, so
                    // each tap starts with new instances.
                    customScanViewPresenter.destroy();
                    customScanViewPresenter = null;
                }
                if (customSDKController != null) {
                    // Catching the exception here lets the field still be cleared and the SDK
                    // below still be destroyed.
                    try {
                        customSDKController.destroy();
                    } catch (SDKNotConfiguredException e) {
                        // already destroyed by a finished or failed verification
                    }
                    customSDKController = null;
                }
                if (netverifySDK != null) {
                    netverifySDK.destroy();
                    netverifySDK = null;
                }
                // initializeNetverifySDK leaves netverifySDK null when creation fails, and the
                // check below then skips start.
                initializeNetverifySDK(getActivity());
                if (netverifySDK != null) {
                    customSDKController = netverifySDK.start(new NetverifyCustomSDKImpl());
                    // The controller is resumed right after start, so it is active without waiting
                    // for the next onResume.
                    customSDKController.resume();
                }
            } catch (IllegalArgumentException | SDKNotConfiguredException | MissingPermissionException e) {
                // Any of these exceptions stops the reset midway, and fields already set to null
                // stay null.
                Log.e(TAG, "Error in startScan: ", e);
            }
        }
    }

    private void startFace() {
        // Without a controller from startScan there is nothing to scan with, so the tap is
        // ignored.
        if (customSDKController == null) {
            return;
        }
        try {
            // Because scanSide is FRONT, both branches below yield 1.33f in either orientation.
            ScanSide scanSide = ScanSide.FRONT;
            boolean isPortrait = isPortrait();
            float ratio;
            if (isPortrait) {
                ratio = scanSide == ScanSide.FACE ? 0.8f : 1.33f;
            } else {
                ratio = scanSide == ScanSide.FACE ? 1.66f : 1.33f;
            }
            customScanView.setRatio(ratio);
            // customSDKController is set by startScan. The returned presenter is kept for the
            // lifecycle calls and for initScanView.
            customScanViewPresenter = customSDKController.startScanForPart(scanSide, customScanView, customConfirmationView, new NetverifyCustomScanImpl());
        } catch (SDKNotConfiguredException e) {
            Log.e(TAG, "Error in startFace: ", e);
        }
    }

    private boolean isPortrait() {
        // Orientation is judged from the display size. For example, 1080 by 1920 gives y greater
        // than x, which counts as portrait, while a square display counts as landscape.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y > size.x;
    }

    /**
     * Initialize the Netverify SDK with needed information
     *
     * @param activity context reference
     */
    private void initializeNetverifySDK(Activity activity) {
        try {
            //First we check if the SDK is supported on this device
            if (!NetverifySDK.isSupportedPlatform(activity)) {
                Log.w(TAG, "Device not supported");
            }

            //Second we check if this device is rooted
            if (NetverifySDK.isRooted(activity)) {
                Log.w(TAG, "Device is rooted");
            }

            //create new Instance with the API-Token and API-Secret and the US data center

            netverifySDK = NetverifySDK.create(activity, apiToken, apiSecret, IxrerexDataCenter.US);

            // Both initiate callbacks are empty, so neither success nor failure of initiation is
            // reported.
            netverifySDK.initiate(new NetverifyInitiateCallback() {
                @Override
                public void onNetverifyInitiateSuccess() {

                }

                @Override
                public void onNetverifyInitiateError(final String errorCode, final String errorMessage, final boolean errorRetryable) {

                }
            });
        } catch (PlatformNotSupportedException | NullPointerException e) {
            // On failure a toast shows the message and the field is set to null, which startScan
            // checks before calling start.
            Log.e(TAG, "Error in initializeNetverifySDK: ", e);
            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            netverifySDK = null;
        }
    }

    /**
     * 设置需要注册事件的项目 例如在fragment, listview 的 adapter的 convert无法使用
     * 自定义observer,在createRegister 要使用
     */
    @Override
    public void createRegister() {

    }

    /**
     * view的点击事件
     */
    @Override
    protected void initListener() {
        // The first button starts the custom verification, the second scans the document in the
        // module's views.
        findView(R.id.iButton1).setOnClickListener(v -> startScan());
        // Each tap calls the method directly; neither button is disabled while a scan is running.
        findView(R.id.iButton2).setOnClickListener(v -> startFace());
    }

    /**
     * 在获取数据的时候要刷新的view
     */
    @Override
    public void refreshModule() {

    }
}
