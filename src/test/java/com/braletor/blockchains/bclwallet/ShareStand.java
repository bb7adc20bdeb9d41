package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The key-sharing screens' surroundings in a test: the stand-in backend on a free port with the
 * app pointed at it through its settings, no one logged in, and the screens the app starts shown
 * one after the other (and destroyed at the end, as leaving the app would).
 */
final class ShareStand {
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int servicesSeen;

    private ShareStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.clear(DBOperator.class, "instance"); // the database of this test's app
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        MainTabModule.sCurrentTab = 0;
        servicesSeen = 0;
        BluetoothService.mRoomList.clear();
        // Android creates the manifest's FirebaseInitProvider before the app runs; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        return server;
    }

    static void stop(BackendServer server) {
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
        shown.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        server.stop();
    }

    /** Runs the services the app started (one instance per class), as Android would. */
    private static void runServices() throws Exception {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        servicesSeen = Math.min(servicesSeen, started.size());
        for (; servicesSeen < started.size(); servicesSeen++) {
            Intent intent = started.get(servicesSeen);
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, servicesSeen + 1);
        }
    }

    /** Runs the main looper until done holds (server replies come to the main thread), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                runServices();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A screen of the app from which routes are opened. */
    static Activity host() {
        return show(Robolectric.buildActivity(Activity.class));
    }

    /** Opens the route (with its query) as the app does and shows the module container it starts. */
    static ModuleContainer open(String route) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(host(), route, new Bundle(), -1);
        return next(ModuleContainer.class);
    }

    /** Shows the next screen the app starts, which must be of that type. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> { // screens of other apps (the permission dialog, the share sheet) are passed over
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            intent[0] = i == null || i.getComponent() != null ? i : intent[0];
            return i != null && i.getComponent() != null;
        });
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        T screen = show(Robolectric.buildActivity(type, intent[0]));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /** Logs in through the login screen by user name and forgets the screens it opens. */
    static void logIn(String user, String pwd) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(host(), BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, new Bundle(), -1);
        Activity login = next(LoginActivity.class);
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        ((EditText) login.findViewById(R.id.etAccount)).setText(user);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        ShadowToast.reset();
        login.findViewById(R.id.tvLogin).performClick();
        await(() -> BCLLogin.getInstance().isLogin());
        await(() -> ShadowToast.showedToast("Logged in")); // a screen left open may toast after it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The requests to that path ("go/createShare"...), oldest first. */
    static List<BackendServer.Recorded> calls(BackendServer server, String path) {
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.endsWith("/" + path)) {
                found.add(r);
            }
        }
        return found;
    }
}
