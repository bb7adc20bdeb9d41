package com.braletor.eagle.base;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixrerex.standin.Camera;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's event channels as a new process has them. All tests run in one JVM and Robolectric gives
 * each a new Application, but static singletons live on: EventBus's default bus and the
 * LocalBroadcastManager keep the subscribers and receivers of earlier tests' screens, fragments and
 * services that were never destroyed, and those would answer this test's events and broadcasts
 * (binding push tokens at this test's backend, asking this test's BluetoothService to rescan...).
 * The identity SDK's stand-in camera registers on the LocalBroadcastManager once, so it starts over too.
 * FileProvider keeps the folders it maps (cache, external storage) from the first test that asked, and
 * Robolectric gives each test new ones, so it forgets them.
 * Call it first in a test, before any screen or service of its own registers.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void start() throws ReflectiveOperationException {
        clear(EventBus.class, "defaultInstance");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(Camera.class, "appContext"); // the identity SDK's camera listens on the new LocalBroadcastManager
        clear(Camera.class, "current");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** ARouter is set up once in this JVM: it starts screens with this test's application. */
    public static void routeFromThisApp() throws ReflectiveOperationException {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Sets that static field to null, as a new process has it. */
    public static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
