package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * A stay's surroundings in a test: the stand-in backend on a free port with the app pointed at it
 * through its settings, camera, Bluetooth and location allowed, a user logged in through the login
 * screen, the screens and services the app starts shown and run as Android would.
 */
final class StayStand {
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int servicesSeen;

    private StayStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.clear(DBOperator.class, "instance"); // the database of this test's app
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        BluetoothService.mRoomList.clear();
        BluetoothService.sCurrentSelectedRoom = null;
        MainTabModule.sCurrentTab = 0;
        servicesSeen = 0;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN);
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        return server;
    }

    static void stop(BackendServer server) {
        for (ActivityController<?> c : shown) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shown.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        server.stop();
    }

    /** Runs the main looper and the services the app started until done holds, at most 10 s. */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            for (; servicesSeen < started.size(); servicesSeen++) {
                Intent intent = started.get(servicesSeen);
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, servicesSeen + 1);
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(5);
        }
    }

    /** Waits for a toast with that text. */
    static void toast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the next screen the app started (one of that class), as Android would. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, intent));
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /** Opens a route from a screen of another part, as the app does, and shows the screen it starts. */
    static <T extends Activity> T open(String route, Class<T> type) throws Exception {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)), route, new Bundle(), -1);
        return next(type);
    }

    /** The user with that phone and password logs in through the login screen. */
    static void logIn(String phone, String pwd) throws Exception {
        LoginActivity login = open(BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, LoginActivity.class);
        ((EditText) login.findViewById(R.id.etAccount)).setText(phone);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.tvLogin).performClick();
        await(() -> BCLLogin.getInstance().isLogin() && "Logged in".equals(ShadowToast.getTextOfLatestToast()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The latest showing dialog's window. */
    static View dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shows");
    }

    /** The window of a showing dialog that shows text (or null). */
    static View dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && showing(d.getWindow().getDecorView(), text) != null) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The first visible view under root that shows text (or null). */
    static TextView showing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = showing(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The table's row whose field has that value, as the backend keeps it. */
    static JsonObject row(BackendServer server, String table, String field, String value) {
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds a row given as JSON to that table. */
    static JsonObject add(BackendServer server, String table, String json) {
        JsonObject row = new JsonParser().parse(json).getAsJsonObject();
        server.table(table).add(row);
        return row;
    }

    /** The bodies the app sent to the path ending in that name, oldest first. */
    static List<String> sent(BackendServer server, String path) {
        List<String> bodies = new ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.endsWith("/" + path)) {
                bodies.add(r.body);
            }
        }
        return bodies;
    }
}
