/*
 * Drives the SDK lifecycle around the host activity. create builds the rotation manager and, when
 * asked, sends one analytics event describing the device, app, modules and stored merchant
 * settings. start and stop wrap and restore the thread-wide uncaught exception handler so crashes
 * reach analytics, and resume and pause register and unregister a local receiver for the close
 * action. finishSDK, reached through that receiver or directly, logs the result, clears stored
 * settings and temp files, empties the API queue and notifies the FinishListener; destroy shuts
 * analytics down and then ApiClient.
 */
package ixrerex.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrerex.analytics.DismissType;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.auth.custom.AuthenticationCustomSDKController;
import com.ixrerex.commons.enums.Rotation;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.commons.utils.StringUtil;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.core.util.ReflectionUtil;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.util.PluginMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AuthenticationController {

    /**
     * Optional; finishSDK calls it last, after cleanup, when set.
     */
    protected FinishListener authenticationControllerInterface;
    protected BroadcastReceiver mReceiver;
    protected DeviceRotationManager rotationManager;

    /**
     * set interface to listen for finishSDK() calls
     */
    public void setInterface(FinishListener authenticationControllerInterface) {
        this.authenticationControllerInterface = authenticationControllerInterface;
    }

    /**
     * Creates the rotation manager and, if requested, reports the SDK parameters to analytics
     *
     * @param settings credentials given at SDK start
     * @param register whether the SDK parameters are reported
     */
    public void create(Activity activity, Context context, CredentialsModel settings, boolean register) {
        // Built before the register check, so the rotation manager exists even when nothing is
        // reported.
        rotationManager = new DeviceRotationManager(activity, Rotation.NATIVE);

        if (!register) {
            return;
        }

        if (settings == null) {
            // Missing credentials end the SDK at once with case OCR_LOADING_FAILED and code 1000,
            // before any analytics event is sent.
            IxrerexError error = new IxrerexError(AuthErrorCase.OCR_LOADING_FAILED, 0, 1000);
            finishSDK(context,
                    new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(context), null));
            return;
        }

        MetaInfo metaInfo = new MetaInfo();

        // A null data center is reported as an empty string.
        metaInfo.put("dataCenter", settings.getDataCenter()!=null?settings.getDataCenter().toString():"");

        // add current fontScale
        try {
            float fontScale = activity.getResources().getConfiguration().fontScale;
            // Only a non-default scale is recorded, e.g. 1.3 but not 1.0.
            if (fontScale != 1.0) {
                metaInfo.put("fontScale", fontScale);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // add accessibility status
        try {
            final AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // The key is set only when accessibility and touch exploration are both on; otherwise
            // it is left out.
            if (am != null && am.isEnabled() && am.isTouchExplorationEnabled()) {
                metaInfo.put("talkback", true);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // add current locale
        try {
            Locale locale = null;
            // From Android N the first entry of the locale list is used; older versions read the
            // single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                locale = activity.getApplicationContext().getResources().getConfiguration().locale;
            }

            if (locale != null)
                metaInfo.put("locale", locale.toString());
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // add react/cordova wrapper
        if (ReflectionUtil.hasClass("com.facebook.react.ReactActivity")) {
            metaInfo.put("superDelegate", "ReactActivity");
        } else if (ReflectionUtil.hasClass("org.apache.cordova.CordovaActivity")) {
            metaInfo.put("superDelegate", "CordovaActivity");
        }

        // add information about custom ui
        metaInfo.put("customUI", (this instanceof AuthenticationCustomSDKController.InternalController));

        // add used modules
        ArrayList<String> pluginList = PluginRegistry.getAvailablePlugins();

        // The SDK itself is appended to whatever the plugin registry reports before encoding.
        pluginList.add("com.ixrerex.MobileSDK");

        metaInfo.put("modules", new PluginMap().encodeAttributes(pluginList));

        // add current version
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
            // Formatted as name then code in brackets, e.g. "2.1 (21)"; a lookup failure only
            // omits the key.
            metaInfo.put("appVersion",
                    String.format("%s (%d)", info.versionName, info.versionCode));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        metaInfo.put("scanMode", "AUTH");

        // add authentication or enrollment reference and if userRef and callbackUrl are set
        MerchantSettingsModel merchantSettings = DataAccess.load(context, MerchantSettingsModel.class);
        if (merchantSettings != null) {
            // An authentication reference takes priority; the enrollment reference is recorded,
            // even if null, only when none is set.
            if (merchantSettings.getAuthenticationReference() != null) {
                metaInfo.put("authenticationTransactionReference", merchantSettings.getAuthenticationReference());
            } else {
                metaInfo.put("enrollmentTransactionReference", merchantSettings.getEnrollmentReference());
            }
            // Only whether a user reference and a callback URL are present is sent, not their
            // values.
            metaInfo.put("userReference", !StringUtil.nullOrEmpty(merchantSettings.getUserReference()));
            metaInfo.put("callbackUrl", !StringUtil.nullOrEmpty(merchantSettings.getCallbackUrl()));
        }

        IxrerexAnalytics.add(MobileEvents.sdkParameters(IxrerexAnalytics.getSessionId(), metaInfo));
    }

    public void start() {
        // The current default handler is wrapped, so it still runs after the analytics report.
        Thread.setDefaultUncaughtExceptionHandler(new AnalyticsExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * Registers a receiver that finishes the SDK on a close broadcast
     */
    public void resume(final Context context) {
        // A new receiver is made on each call; it reacts only to the close action.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(CloseSdkIntent.ACTION)) {
                    finishSDK(context, intent);
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, CloseSdkIntent.closeSdkFilter());
    }

    /**
     * Unregisters the close broadcast receiver
     */
    public void pause(Context context) {
        // A second call does nothing because the field is cleared after unregistering.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Restores the uncaught exception handler that was wrapped in start()
     */
    public void stop() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only an AnalyticsExceptionHandler is unwrapped, and restoreHandler itself checks it is
        // still the default.
        if (handler instanceof AnalyticsExceptionHandler) {
            ((AnalyticsExceptionHandler) handler).restoreHandler();
        }
    }

    public void destroy() {
        IxrerexAnalytics.shutdown();
        IxrerexAnalytics.finish(new Runnable() {
            @Override
            public void run() {
                // ApiClient.shutdown runs only when analytics invokes this callback, which also
                // deletes the shared core.
                ApiClient.shutdown();
            }

        });
    }

    public DeviceRotationManager getRotationManager() {
        return rotationManager;
    }

    public void finishSDK(Context context, Intent data) {
        // A missing extra reads as 0, which is Activity.RESULT_CANCELED, so it counts as
        // cancelled; RESULT_OK is -1.
        int resultCode = data.getIntExtra("com.ixrerex.auth.RESULT", 0);
        // post lifecycle analytics event
        DismissType type = resultCode == Activity.RESULT_OK ? DismissType.FINISHED : DismissType.CANCELLED;
        MetaInfo metaInfo = null;
        try {
            // The error code goes into the event only for cancelled results, matching the extra
            // set by CloseSdkIntent's error constructor.
            if (resultCode == Activity.RESULT_CANCELED) {
                metaInfo = new MetaInfo();
                metaInfo.put("code", data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE"));
            }
            IxrerexAnalytics.add(MobileEvents.sdkLifecycle(
                    IxrerexAnalytics.getSessionId(), type, metaInfo)
            );
        } catch (IllegalStateException ignore) {
        }

        // cleanup storage
        DataAccess.delete(context, AuthSettingsModel.class);
        // Both stored settings models are removed, so a later session starts without them.
        DataAccess.delete(context, MerchantSettingsModel.class);

        // listFiles gives null when the folder is missing, and the loop is then skipped.
        File[] files = new File(context.getFilesDir(), "ixrerex").listFiles();
        if (files != null) {
            for (File f : files) {
                // Only plain files with the tmp_ prefix are removed; one that cannot be deleted
                // now is marked for deletion when the VM exits.
                if (f.isFile() && f.getName().startsWith("tmp_")) {
                    if (!f.delete()) {
                        f.deleteOnExit();
                    }
                }
            }
        }

        // Pending API calls are dropped before the listener hears of the result.
        ApiClient.abortAndReset();

        if (authenticationControllerInterface != null) {
            authenticationControllerInterface.finishSDK(data);
        }
    }

    /**
     * Reports uncaught exceptions to analytics, then passes them to the handler it wrapped.
     */
    class AnalyticsExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;

        public AnalyticsExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            Log.v("Analytics", "Wrapping handler :" + (defaultHandler != null ? defaultHandler.getClass().toString() : null));
            this.defaultHandler = defaultHandler;
        }

        /**
         * Puts the wrapped handler back, but only if this handler is still the default one.
         */
        public void restoreHandler() {
            if (Thread.getDefaultUncaughtExceptionHandler() == this) {
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Throwables that are not Exceptions skip analytics but still reach the wrapped
            // handler.
            if (ex instanceof Exception) {
                Log.d("Analytics", "uncaught exception: " + ex);
                IxrerexAnalytics.add(MobileEvents.exception(
                        IxrerexAnalytics.getSessionId(), (Exception) ex));
                IxrerexAnalytics.add(MobileEvents.sdkLifecycle(
                        IxrerexAnalytics.getSessionId(), DismissType.ABORTED, null));
                // Flushed at once because the process may end right after the wrapped handler
                // runs.
                IxrerexAnalytics.flush();
            }
            // With no wrapped handler, nothing else handles the crash.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Receives the result intent when the SDK finishes
     */
    public interface FinishListener {
        public void finishSDK(Intent data);
    }


}
