package com.braletor.blockchains.bcllogin;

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

import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.api.Api;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The login module's surroundings for a test: the stand-in backend on a free port with the app
 * pointed at it through its settings (a custom environment and the hosts map), the module's
 * singletons as a fresh start of the app has them, and the user's hand on the screens.
 */
final class LoginStand {
    private static int toastsRead;

    private LoginStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        for (Class<?> type : new Class<?>[]{BCLLogin.class, DBOperator.class}) { // as a new process has them
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        Api.getInstance().clearExternalHeaders();
        toastsRead = 0;
        if (ActivityStack.activityStack != null) {
            ActivityStack.getInstance().finishAllActivity();
        }
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        return server;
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

    /** A screen of another part, from which the login module is entered. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the route from the screen as the app does and shows the screen it starts. */
    static <T extends Activity> T open(Activity from, String route, Class<T> type) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(from, route, new Bundle(), -1);
        return next(type);
    }

    /** Waits for the next screen the app starts, which must be of that type, and shows it. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view that shows that text (e.g. a header bar menu). */
    static void tap(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            v.performClick();
            return;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The last verification code the server printed for sid. */
    static String code(BackendServer server, String sid) {
        String code = null;
        for (JsonElement e : server.table("vcodes")) {
            if (sid.equals(e.getAsJsonObject().get("sid").getAsString())) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        return code;
    }

    static JsonObject account(BackendServer server, String uid) {
        for (JsonElement e : server.table("accounts")) {
            if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The requests to that path ("user/login"...), oldest first. */
    static java.util.List<BackendServer.Recorded> calls(BackendServer server, String path) {
        java.util.List<BackendServer.Recorded> found = new java.util.ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.endsWith("/" + path)) {
                found.add(r);
            }
        }
        return found;
    }
}
