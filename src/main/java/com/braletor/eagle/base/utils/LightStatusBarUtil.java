package com.braletor.eagle.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches the status bar icons between dark (light status bar) and light. Needs Android 6.0;
 * older systems keep light icons.
 */
public class LightStatusBarUtil {
    private LightStatusBarUtil() {
    }

    /**
     * @param light true draws dark icons for a light status bar background, false light icons
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity != null) {
            setLightStatusBar(activity.getWindow(), light);
        }
    }

    public static void setLightStatusBar(Dialog dialog, boolean light) {
        if (dialog != null) {
            setLightStatusBar(dialog.getWindow(), light);
        }
    }

    private static void setLightStatusBar(Window window, boolean light) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
