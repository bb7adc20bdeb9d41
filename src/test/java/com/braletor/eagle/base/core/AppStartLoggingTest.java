package com.braletor.eagle.base.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartLoggingTest {

    @Test
    public void logLinesShowOnlyInDebuggableBuilds() {
        BaseApplication app = BaseApplication.getDefault(); // started as Android would, logger set up in onCreate
        L.e("Keys", "release line");
        assertNull(logged("release line"));

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SystemUtil.syncIsDebug(app);
        try {
            L.e("Keys", "debug line");
            assertTrue(logged("debug line").tag.matches(L.STagPrefix + "\\dEAGLE_BASE-Keys"));
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            SystemUtil.syncIsDebug(app);
        }
    }

    @Test
    public void buglyStartsWithoutUploading() {
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            BaseApplication.getDefault().initBugly("YOUR_BUGLY_APP_ID"); // as the wallet module calls it
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler); // Bugly's crash handler stays out of later tests
        }
        assertNotNull(logged("[init]")); // started, or ignored a second start in this JVM
        assertNull(logged("[session]")); // session and user info are recorded for upload in the upload process only
        assertNull(logged("[UserInfo]"));
        assertNull(logged("[UploadManager]"));
    }

    private static ShadowLog.LogItem logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return item;
            }
        }
        return null;
    }
}
