package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The profile, settings and drawer screens' surroundings in a test: the stand-in backend on a free
 * port with the app pointed at it through its settings, the user jane logged in through the login
 * screen, and the screens the app starts shown one after the other (destroyed at the end).
 */
final class ProfileStand {
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    private static int toastsRead;

    private ProfileStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.clear(DBOperator.class, "instance"); // the database of this test's app
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        MainTabModule.sCurrentTab = 0;
        toastsRead = 0;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        logIn();
        return server;
    }

    static void stop(BackendServer server) {
        for (ActivityController<?> c : shown) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shown.clear();
        server.stop();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication()); // the next test's app starts anew
        MainTabModule.sCurrentTab = 0;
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
        }
    }

    /** Waits for a toast after those already read and returns its text. */
    static String toast() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toastsRead);
        toastsRead = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The wallet's tabs, as the module starts them, showing tab N (0 keys, 1 discover, 2 profile). */
    static ModuleContainer tabs(int n) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)), "/bclwalletmodule/tab/maintabmodule", new Bundle(), -1);
        ModuleContainer home = next(ModuleContainer.class);
        ((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Shows the next screen the app starts, which must be of that type (other apps' screens are passed over). */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> {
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

    /** The user comes back to that screen: it resumes. */
    static void backTo(Activity screen) {
        for (ActivityController<?> c : shown) {
            if (c.get() == screen) {
                c.pause().resume();
            }
        }
    }

    /** jane logs in on the login screen by user name; the screens it opens are passed over. */
    private static void logIn() throws InterruptedException {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)), BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, new Bundle(), -1);
        Activity login = next(LoginActivity.class);
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        type(login, R.id.etAccount, "jane");
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        await(() -> BCLLogin.getInstance().isLogin());
        assertEquals("Logged in", toast());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows that text (e.g. a header bar menu), or its clickable parent. */
    static boolean tap(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject account(BackendServer server, String uid) {
        for (JsonElement e : server.table("accounts")) {
            if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The requests to that path ("user/setUserInfo"...), oldest first. */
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
