package com.braletor.blockchains.bclwallet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The door keys' surroundings in a test: the stand-in backend on a free port with the app pointed at
 * it through its settings, Bluetooth and location allowed, jane logged in through the login screen,
 * the services the app starts run as Android would, and the BluetoothService's broadcasts recorded.
 */
final class DoorStand {
    /** The operations BluetoothService broadcast, oldest first, and the "content" of each (or null). */
    static final List<Integer> ops = new ArrayList<>();
    static final List<String> contents = new ArrayList<>();
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int servicesSeen;
    private static final BroadcastReceiver screens = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ops.add(intent.getIntExtra(BluetoothService.OPERATION_KEY, 0));
            contents.add(intent.getStringExtra("content"));
        }
    };

    private DoorStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.clear(DBOperator.class, "instance"); // the database of this test's app
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        // the service's shared state as a new process has it
        BluetoothService.mRoomList.clear();
        BluetoothService.mRoomDevices.clear();
        BluetoothService.sCurrentSelectedRoom = null;
        BluetoothService.sSelectedOrderId = null;
        BluetoothService.isLocked = true;
        MainTabModule.sCurrentTab = 0;
        servicesSeen = 0;
        clear();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(screens,
                new IntentFilter(BluetoothService.ACTION_BLUETOOTH_OPERATION));
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        return server;
    }

    static void stop(BackendServer server) throws InterruptedException {
        // the door-key service's calls on their way (orderList, orderDetail, unitPin) end before the server does
        for (int seen = -1; seen != server.requests().size(); Thread.sleep(300)) {
            seen = server.requests().size();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<?> c : shown) {
            c.pause().stop().destroy();
        }
        shown.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(screens);
        server.stop();
    }

    /** Runs the services the app started (one instance per class), as Android would. */
    private static void runServices() throws Exception {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (; servicesSeen < started.size(); servicesSeen++) {
            Intent intent = started.get(servicesSeen);
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, servicesSeen + 1);
        }
    }

    /** Runs the main looper (and the services started meanwhile) until done holds, at most 10 s. */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 10 s; operations " + ops + " " + contents + ", last toast: "
                        + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(5);
        }
    }

    /** Lets that many seconds pass on the phone. */
    static void later(int seconds) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        await(() -> true);
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /** jane logs in through the login screen (by phone number); the screens it opens are passed over. */
    static void logIn() throws Exception {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)),
                BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, new Bundle(), -1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity login = show(Robolectric.buildActivity(LoginActivity.class, intent));
        ((EditText) login.findViewById(R.id.etAccount)).setText("9012345678");
        ((EditText) login.findViewById(R.id.etPwd)).setText("abc123");
        login.findViewById(R.id.tvLogin).performClick();
        await(() -> BCLLogin.getInstance().isLogin() && "Logged in".equals(ShadowToast.getTextOfLatestToast()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Forgets the broadcasts recorded so far. */
    static void clear() {
        ops.clear();
        contents.clear();
    }

    /** What a screen asks of BluetoothService: a local broadcast with that operation. */
    static void request(int operation) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent(BluetoothService.ACTION_BLUETOOTH_REQUEST).putExtra(BluetoothService.OPERATION_KEY, operation));
    }

    /** The lockFlags of the unlock notices the backend took, oldest first. */
    static List<String> notices(BackendServer server) {
        List<String> flags = new ArrayList<>();
        for (JsonElement e : server.table("unlockNotices")) {
            flags.add(e.getAsJsonObject().get("lockFlag").getAsString());
        }
        return flags;
    }

    /** The seed order O1001 (jane's room 101, checked in) as the backend keeps it. */
    static JsonObject room101(BackendServer server) {
        for (JsonElement e : server.table("orders")) {
            if ("O1001".equals(e.getAsJsonObject().get("orderId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no order O1001");
    }
}
