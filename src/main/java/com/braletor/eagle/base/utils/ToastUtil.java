package com.braletor.eagle.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.braletor.eagle.base.core.BaseApplication;

/**
 * Plain android Toasts shown with the application context. The one-argument forms may be called
 * from any thread; they post to the main thread when needed and do nothing before the
 * application exists.
 */
public class ToastUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static boolean allowQueue = true;
    private static Toast lastToast;

    private ToastUtil() {
    }

    public static void normal(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /**
     * Creates the toast without showing it; the caller calls show(). Must be called on a thread
     * with a Looper.
     */
    public static Toast normal(Context context, String message) {
        return create(context, message, Toast.LENGTH_SHORT);
    }

    public static void info(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void error(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        final Context context = BaseApplication.getDefault();
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            create(context, message, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    create(context, message, duration).show();
                }
            });
        }
    }

    private static synchronized Toast create(Context context, String message, int duration) {
        // Without queueing, a new toast replaces the one still on screen.
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        Toast toast = Toast.makeText(context, message, duration);
        lastToast = toast;
        return toast;
    }

    /**
     * Settings of ToastUtil: getInstance() starts from the current values, apply() makes the
     * changes take effect.
     */
    public static class Config {
        private boolean allowQueue = ToastUtil.allowQueue;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        /**
         * @param allowQueue false cancels a toast still on screen when the next one is made
         */
        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            synchronized (ToastUtil.class) {
                ToastUtil.allowQueue = allowQueue;
            }
        }
    }
}
