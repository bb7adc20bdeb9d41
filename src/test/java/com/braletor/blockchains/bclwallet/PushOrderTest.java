/*
 * Checks that push messages post notifications whose tap intents open the order they name, open
 * the launcher, or post nothing at all. FCM messages go straight into the app's messaging service,
 * while Umeng messages go through Umeng's channel, and the services it starts are then run. Each
 * test starts a Backend and logs the user in through the login API, so the order screen can load
 * its order; notifications are read from the NotificationManager shadow with the newest last. One
 * test starts the entry module and polls the server's pushTokens table until each token appears.
 * The package-visible helpers at the end (logIn, await, until, text) can be called from other
 * wallet tests.
 */
package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bclwallet.views.activities.OrderDetailActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.Backend;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import stubs.backend.BackendServer;

/**
 * A push message (FCM or Umeng) becomes a notification that opens the order it names; the push
 * tokens reach the server. Also holds the small helpers the wallet's card tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class PushOrderTest {
    /**
     * Started anew in setUp for each test; boundToken reads its pushTokens table.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Sets the user through the login API rather than a login screen, so the order screen's
        // requests carry a session.
        logIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fcmPushShowsANotificationThatOpensItsOrder() throws Exception {
        // Type 1 with orderNo and address marks an order push, and gcm.n.body becomes the
        // notification text. fcm also adds the flag that makes the message carry a notification
        // part.
        messagingService().onMessageReceived(fcm("type", "1", "orderNo", "O1001", "address", "0xabc",
                "title", "Room 101", "gcm.n.body", "Your key is ready"));

        Notification shown = lastNotification();
        assertEquals("Room 101", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your key is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8+ shows it only in a channel: the one the push module creates
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), shown.getChannelId());
        // Besides the number, the screen must show the order's place, which comes from the server.
        assertOpensOrder(shown, "O1001", "Harbor View Hotel");
    }

    @Test
    public void aSecondOrderPushBeforeTheFirstIsTappedOpensTheSecondOrder() throws Exception {
        messagingService().onMessageReceived(fcm("type", "1", "orderNo", "O1001", "address", "0xabc",
                "title", "Room 101", "gcm.n.body", "Your key is ready"));
        // The second order push arrives before the first is tapped, and the newest notification
        // must still lead to its own order, O1002, rather than the first one.
        messagingService().onMessageReceived(fcm("type", "1", "orderNo", "O1002", "address", "0xabc",
                "title", "Bund Garden Inn", "gcm.n.body", "Please pay"));

        assertOpensOrder(lastNotification(), "O1002", "Bund Garden Inn");
    }

    @Test
    public void umengPushShowsANotificationThatOpensItsOrder() throws Exception {
        // The body holds the notification's title and text. The extra's data field is itself a
        // JSON string, escaped a second time, that carries type, orderNo and address.
        umeng("{\"msg_id\":\"m1\",\"body\":{\"title\":\"Bund Garden Inn\",\"text\":\"Please pay\"},"
                + "\"extra\":{\"data\":\"{\\\"type\\\":1,\\\"orderNo\\\":\\\"O1002\\\",\\\"address\\\":\\\"0xabc\\\"}\"}}");

        Notification shown = lastNotification();
        assertEquals("Please pay", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensOrder(shown, "O1002", "Bund Garden Inn");
    }

    @Test
    public void anOlderUmengOrderNotificationStillOpensItsOwnOrder() throws Exception {
        umeng("{\"msg_id\":\"m4\",\"body\":{\"title\":\"Room 101\",\"text\":\"Your key is ready\"},"
                + "\"extra\":{\"data\":\"{\\\"type\\\":1,\\\"orderNo\\\":\\\"O1001\\\",\\\"address\\\":\\\"0xabc\\\"}\"}}");
        // Kept before the second push, so the check below tests the older notification's saved
        // intent.
        Notification older = lastNotification();
        umeng("{\"msg_id\":\"m5\",\"body\":{\"title\":\"Bund Garden Inn\",\"text\":\"Please pay\"},"
                + "\"extra\":{\"data\":\"{\\\"type\\\":1,\\\"orderNo\\\":\\\"O1002\\\",\\\"address\\\":\\\"0xabc\\\"}\"}}");

        // The later push for O1002 must not change where the earlier notification leads.
        assertOpensOrder(older, "O1001", "Harbor View Hotel");
    }

    @Test
    public void pushTokensOfUmengAndFcmAreBoundOnTheServer() throws Exception {
        // Firebase is initialised through its content provider before the entry module's screens
        // start.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().navigateTo(from, ModuleManager.getInstance().getEntryModule(), new Bundle(), -1);
        // Robolectric only records the started intent, so the tabs screen is built from that
        // intent by its class name.
        Intent home = shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup();
        // The Umeng registration id must be bound on the server with pushType "umeng"; until polls
        // because the binding request is sent asynchronously.
        String umeng = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId();
        until(() -> boundToken(umeng) != null);
        assertEquals("umeng", boundToken(umeng));

        // A new FCM token is bound with pushType "googlefcm".
        messagingService().onNewToken("fcm-token-1"); // FCM hands out a new token while the tabs show
        until(() -> boundToken("fcm-token-1") != null);
        assertEquals("googlefcm", boundToken("fcm-token-1"));
    }

    @Test
    public void pushesWithoutAnOrderOpenTheAppAndUmengPushesWithoutDataShowNothing() throws Exception {
        // Type 2 has no order, so the tap opens the launcher and passes the title along as an
        // extra.
        messagingService().onMessageReceived(fcm("type", "2", "title", "News", "gcm.n.body", "Hello"));
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals("io.lorvoza.yologo.LauncherActivity", tap.getComponent().getClassName());
        assertEquals("News", tap.getStringExtra("title"));

        // A message with only a notification body and no data also falls back to the launcher.
        messagingService().onMessageReceived(fcm("gcm.n.body", "Welcome")); // no data at all
        tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals("io.lorvoza.yologo.LauncherActivity", tap.getComponent().getClassName());

        // Counts the notifications first, so the two Umeng messages below must add none.
        int before = notifications().size();
        // One message has no extra at all, and the next has an extra without a data field.
        umeng("{\"msg_id\":\"m2\",\"body\":{\"title\":\"T\",\"text\":\"no data\"}}");
        umeng("{\"msg_id\":\"m3\",\"body\":{\"title\":\"T\",\"text\":\"empty data\"},\"extra\":{\"other\":\"x\"}}");
        assertEquals(before, notifications().size());
    }

    private void assertOpensOrder(Notification shown, String orderNo, String place) throws InterruptedException {
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OrderDetailActivity.class.getName(), tap.getComponent().getClassName());
        // Started with the tap's intent so the screen reads the order from its extras, and it must
        // not refuse them by finishing.
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, tap).setup().get();
        assertFalse(detail.isFinishing());
        // Polls because the order details arrive from the server after setup.
        until(() -> orderNo.equals(text(detail, R.id.tv_order_no)));
        assertEquals(place, text(detail, R.id.place_name));
    }

    private String boundToken(String token) {
        // Returns the pushType of the row holding that token, or null while the server has no such
        // row.
        for (JsonElement e : server.table("pushTokens")) {
            if (token.equals(e.getAsJsonObject().get("ptokens").getAsString())) {
                return e.getAsJsonObject().get("pushType").getAsString();
            }
        }
        return null;
    }

    private static RemoteMessage fcm(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key/value pairs, so the count must be even; an odd count fails on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        bundle.putString("gcm.n.e", "1"); // how FCM marks a message with a notification part
        return new RemoteMessage(bundle);
    }

    /** The app's service for FCM's MESSAGING_EVENT, as the manifest names it. */
    private static FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Takes the first service the package manager resolves for the FCM messaging action in
        // this package, then creates it through setupService.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
    }

    /** Umeng's channel delivers the message; the services it starts run as Android would run them. */
    private static void umeng(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // deliver must accept the message. The loop then runs each service started in the process,
        // including any that a run service starts in turn, until none is left.
        assertTrue(UmengChannel.deliver(app, json));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification lastNotification() {
        List<Notification> shown = notifications();
        assertFalse("no notification", shown.isEmpty());
        // The last entry is the most recently posted notification.
        return shown.get(shown.size() - 1);
    }

    // ---- helpers the wallet tests share ----

    /** Logs the seed user jane in through the login module's API and keeps her as its user, as its screen does. */
    @SuppressWarnings("unchecked")
    static UserAccount logIn() throws InterruptedException {
        // await returns the value or the error, and the cast assumes a successful HttpResult.
        Object result = await(com.braletor.blockchains.bcllogin.net.ApiWrapper.getInstance().login(null, "jane", "abc123"));
        UserAccount user = ((com.braletor.blockchains.bcllogin.net.HttpResult<UserAccount>) result).getData();
        BCLLogin.getInstance().setUser(user);
        return user;
    }

    /** Subscribes and runs the main looper until the call answers; returns the value or the error. */
    static Object await(Observable<?> call) throws InterruptedException {
        Object[] out = new Object[1];
        // One slot is written either by the value or by the error, so both end the wait. A call
        // that completes without a value leaves the slot null and times out.
        call.subscribe(v -> out[0] = v, e -> out[0] = e);
        until(() -> out[0] != null);
        return out[0];
    }

    /** Runs the main looper until done holds (server replies come to the main thread), at most 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The loop sleeps 5 ms between checks and then idles the main looper, so the posted
        // callbacks run. It gives up after 10 s and reports the latest toast.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Returns null when no view has that id, so until conditions can be checked before the
        // layout holds the view.
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
