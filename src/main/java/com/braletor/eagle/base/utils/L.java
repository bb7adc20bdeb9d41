package com.braletor.eagle.base.utils;

import com.orhanobut.logger.Logger;

/**
 * Log facade over Orhanobut Logger. BaseApplication.initLogger installs the adapter, which only
 * prints when SystemUtil.isDebug() is true; before that nothing is printed.
 */
public class L {
    /**
     * Prefix of every logcat tag, read by BaseApplication's tag strategy.
     */
    public static String STagPrefix = "EB";

    private static final String DEFAULT_TAG = "L";

    private L() {
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Messages are passed without format arguments, so '%' in them is printed as is.
        Logger.t(tag).e(text(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Logger.t(tag).d(text(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i(text(msg));
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }
}
