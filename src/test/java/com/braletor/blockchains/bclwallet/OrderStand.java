package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bclwallet.stripe.StripeManager;
import com.braletor.blockchains.bclwallet.views.adapters.OrderListAdapter;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.api.Api;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.standin.StripeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The booking and order screens' surroundings in a test: the stand-in backend on a free port with
 * the app pointed at it, user jane logged in through the login screen, a card she saved before
 * (Stripe stand-in) and the wallet's StripeManager built afresh, as after a new start of the app.
 */
final class OrderStand {
    private static int toastsRead;

    private OrderStand() {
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
        if (ActivityStack.activityStack != null) {
            ActivityStack.getInstance().finishAllActivity();
        }
        toastsRead = 0;
        BackendServer server = com.braletor.eagle.base.http.Backend.onFreePort();
        StripeServer.reset();
        ModuleManager.getInstance().destroyStripe();
        Activity login = open(Robolectric.buildActivity(Activity.class).setup().get(), BCLLoginConstants.ROUTER.LOGIN_ACTIVITY, Activity.class);
        ((EditText) login.findViewById(R.id.etAccount)).setText("9012345678");
        ((EditText) login.findViewById(R.id.etPwd)).setText("abc123");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("Logged in", toast());
        return server;
    }

    /** Jane saved these cards earlier (the last is her default); the app's StripeManager loads them. */
    static void savedCards(String... numbers) throws InterruptedException {
        StripeManager stripe = ModuleManager.getInstance().getStripeManager();
        await(() -> stripe.getCustomer() != null);
        for (String number : numbers) {
            StripeServer.attach("cus_10001", StripeServer.createCard(number, 12, 2030, "123").id);
        }
        stripe.updateCustomer(null);
        await(() -> stripe.getPaymentMethods() != null && stripe.getPaymentMethods().size() == numbers.length);
    }

    /** Runs the main looper (and its clock) until done holds (server replies come to the main thread), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // animations run on too
        }
    }

    /** Lets the main looper's clock pass a second, as a user's pause between taps (taps closer are dropped). */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    /** Waits for a toast after those already read and returns its text. */
    static String toast() throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toastsRead);
        toastsRead = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the route from the screen as the app does and shows the screen it starts. */
    static <T extends Activity> T open(Activity from, String route, Class<T> type) throws InterruptedException {
        ActivityStack.getInstance().navigateTo(from, route, new Bundle(), -1);
        return next(type);
    }

    /** Waits for the next screen the app starts and shows it. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            assertEquals(type.getName(), true, type.isAssignableFrom(started) ? true : started.getName());
            return type.cast(Robolectric.buildActivity(started, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The showing dialog fragment of that class on the screen, after waiting for it. */
    static <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        await(() -> {
            found.clear();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Row n of the list, scrolled to and laid out. */
    static View item(RecyclerView list, int n) {
        list.scrollToPosition(n);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Clicks row n of the list, as a finger would. */
    static void row(RecyclerView list, int n) {
        item(list, n).performClick();
    }

    /** A finger taps item n of the list where it shows (the date gallery reads taps, not clicks). */
    static void touch(RecyclerView list, int n) {
        View item = list.findViewHolderForAdapterPosition(n).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toasts shown so far count as read. */
    static void mark() {
        toastsRead = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    /** The row of the order list that shows that order, or -1. */
    static int position(RecyclerView orders, String orderId) {
        OrderListAdapter adapter = (OrderListAdapter) orders.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (orderId.equals(adapter.getItem(i).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    /** How many orders jane holds on the server (her own and those shared with her). */
    static int janesOrders(BackendServer server) {
        int n = 0;
        for (JsonElement e : server.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            n += "10001".equals(o.get("uid").getAsString()) || String.valueOf(o.get("guests")).contains("\"10001\"") ? 1 : 0;
        }
        return n;
    }

    /** The requests to that path ("go/createOrder"...), oldest first. */
    static List<BackendServer.Recorded> calls(BackendServer server, String path) {
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : server.requests()) {
            if (r.path.endsWith("/" + path)) {
                found.add(r);
            }
        }
        return found;
    }

    static JsonObject body(BackendServer.Recorded call) {
        return new JsonParser().parse(call.body).getAsJsonObject();
    }

    /** The row of that table with that key's value (an order by "orderId", a place by "placeId"...). */
    static JsonObject row(BackendServer server, String table, String key, String value) {
        for (JsonElement e : server.table(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
