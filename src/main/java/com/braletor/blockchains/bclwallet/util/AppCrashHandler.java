/*
 * Saves a crash report to a file before the app dies. getInstance hands out one shared handler,
 * setCrashHandler installs it and remembers the previous default, and uncaughtException writes the
 * log then passes the crash on; setCrashHandler must run first, since the log folder comes from
 * the context it stores.
 */
package com.braletor.blockchains.bclwallet.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process's handler of uncaught exceptions: writes the crash (time, thread, stack trace) to
 * crash/crash-TIME.log in the app's files folder, then hands it on to the handler that was there
 * before (which ends the process).
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static AppCrashHandler instance;
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized AppCrashHandler getInstance() {
        if (instance == null) {
            instance = new AppCrashHandler();
        }
        return instance;
    }

    public void setCrashHandler(Context context) {
        // The application context is kept so a handler that lives as long as the process does not
        // hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice would otherwise record this handler as its own predecessor and loop
        // forever when passing a crash on.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File dir = new File(mContext.getFilesDir(), "crash");
        if (dir.isDirectory() || dir.mkdirs()) {
            // FileWriter replaces a file of the same name, so two crashes within the same second
            // leave only the later report.
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
                out.println(time + " thread " + thread.getName());
                ex.printStackTrace(out);
            } catch (Exception e) {
                Log.e("AppCrashHandler", "crash log not written", e);
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
