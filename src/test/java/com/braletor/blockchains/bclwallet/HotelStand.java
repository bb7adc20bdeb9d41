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

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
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
 * The hotel screens' surroundings in a test: the stand-in backend on a free port with the app
 * pointed at it through its settings, no one logged in, and the screens the app starts shown one
 * after the other (destroyed at the end, as leaving the app would).
 */
final class HotelStand {
    private static final List<ActivityController<?>> shown = new ArrayList<>();
    private static int toastsRead;

    private HotelStand() {
    }

    static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        com.braletor.eagle.base.NewProcess.clear(DBOperator.class, "instance"); // the database of this test's app
        com.braletor.eagle.base.NewProcess.routeFromThisApp();
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        MainTabModule.sCurrentTab = 0;
        toastsRead = 0;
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
        server.stop();
    }

    /** Runs the main looper until done holds (server replies come to the main thread), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a toast after those already read and returns its text. */
    static String toast() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toastsRead);
        toastsRead = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the route as the app does and shows the screen it starts, which must be of that type. */
    static <T extends Activity> T open(String route, Class<T> type) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(show(Robolectric.buildActivity(Activity.class)), route, new Bundle(), -1);
        return next(type);
    }

    /** Shows the next screen the app starts, which must be of that type. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = show(Robolectric.buildActivity(type, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The next screen of this app the app starts (screens of other apps are passed over). */
    static Intent nextIntent() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> {
            intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent() != null;
        });
        return intent[0];
    }

    static <T extends Activity> T show(ActivityController<T> controller) {
        shown.add(controller);
        return controller.setup().get();
    }

    /** Types jane's phone number and password into the login screen showing and taps "Log in". */
    static void logIn(Activity login) throws InterruptedException {
        ((EditText) login.findViewById(com.braletor.blockchains.bcllogin.R.id.etAccount)).setText("9012345678");
        ((EditText) login.findViewById(com.braletor.blockchains.bcllogin.R.id.etPwd)).setText("abc123");
        login.findViewById(com.braletor.blockchains.bcllogin.R.id.tvLogin).performClick();
        await(() -> BCLLogin.getInstance().isLogin());
        assertEquals("Logged in", toast());
    }

    /** Logs jane in through the login screen opened by its route and forgets the screens it opens. */
    static void logIn() throws InterruptedException {
        logIn(open(BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, LoginActivity.class));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A row of the data file's table, as the app parses it (e.g. a place as a HotelInfo). */
    static <T> T row(BackendServer server, String table, String key, String value, Class<T> type) {
        for (JsonElement e : server.table(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return new Gson().fromJson(e, type);
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + table);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of that id in row N of the list (scrolled to it). */
    static View inRow(RecyclerView list, int n, int id) {
        list.scrollToPosition(n);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(n).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** All texts shown under the view, one a line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The bodies of the requests to that path ("go/placeList"...), oldest first. */
    static List<JsonObject> calls(BackendServer server, String path) {
        List<JsonObject> found = new ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.endsWith("/" + path)) {
                found.add(r.body == null || r.body.isEmpty() ? new JsonObject() : new Gson().fromJson(r.body, JsonObject.class));
            }
        }
        return found;
    }
}
