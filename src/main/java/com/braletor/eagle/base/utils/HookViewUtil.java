package com.braletor.eagle.base.utils;

import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Guards a view's existing click listener against repeated taps: after a click is passed on,
 * further clicks within {@link #MIN_CLICK_INTERVAL} ms are dropped.
 */
public class HookViewUtil {

    private static final String TAG = "HookViewUtil";
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Wraps the listener set with setOnClickListener. Call it after the listener is set; a view
     * without a listener, or one already wrapped, is left as it is.
     */
    public static void hookViewMultiClick(View view) {
        if (view == null) {
            return;
        }
        View.OnClickListener listener = getOnClickListener(view);
        if (listener == null || listener instanceof SingleClickListener) {
            return;
        }
        view.setOnClickListener(new SingleClickListener(listener));
    }

    /**
     * The listener lives in the hidden View.ListenerInfo, so it is read by reflection.
     */
    private static View.OnClickListener getOnClickListener(View view) {
        try {
            Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfo.setAccessible(true);
            Object listenerInfo = getListenerInfo.invoke(view);
            if (listenerInfo == null) {
                return null;
            }
            Field field = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            field.setAccessible(true);
            return (View.OnClickListener) field.get(listenerInfo);
        } catch (Exception e) {
            L.e(TAG, "cannot read click listener: " + e);
            return null;
        }
    }

    private static class SingleClickListener implements View.OnClickListener {
        private final View.OnClickListener origin;
        private long lastClickTime;

        SingleClickListener(View.OnClickListener origin) {
            this.origin = origin;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
                return;
            }
            lastClickTime = now;
            origin.onClick(v);
        }
    }
}
