package com.braletor.eagle.base.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour of an activity window.
 */
public class StatusBarUtil {
    private StatusBarUtil() {
    }

    /**
     * Paints the status bar with the activity theme's android:statusBarColor (by default the
     * theme's colorPrimaryDark), undoing any translucent or custom colour set before.
     */
    public static void setBaseStatusBarColor(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        int color;
        try {
            if (!a.hasValue(0)) {
                return;
            }
            color = a.getColor(0, 0);
        } finally {
            a.recycle();
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
