package com.ixrerex.commons.log;

/** Stand-in for the identity-verification vendor SDK's Log (not obtainable): writes to Android's log under the tag "Ixrerex"; no file logging. */
public class Log {

    private static final String TAG = "Ixrerex";

    public enum LogLevel {
        VERBOSE(android.util.Log.VERBOSE), DEBUG(android.util.Log.DEBUG), INFO(android.util.Log.INFO);

        final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public static void printStackTrace(Throwable t) {
        android.util.Log.w(TAG, t);
    }

    public static void w(String message, Throwable t) {
        android.util.Log.w(TAG, message, t);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(TAG, tag + ": " + message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(TAG, tag + ": " + message);
    }

    public static boolean isLogEnabledForLevel(LogLevel level) {
        return android.util.Log.isLoggable(TAG, level.priority);
    }

    /** Binary dumps go to the session's log folder, which exists only with file logging. */
    public static void data(byte[] data, String folder, String name) {
        if (isFileLoggingActivated()) {
            android.util.Log.d(TAG, folder + "/" + name + ": " + data.length + " bytes");
        }
    }

    public static boolean isFileLoggingActivated() {
        return false;
    }
}
