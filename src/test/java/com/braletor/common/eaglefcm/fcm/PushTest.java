/*
 * Checks where the Firebase messaging service sends new tokens and incoming messages, and that the
 * push bench opens by its route. bridge() builds a recording proxy for the MessageBridge
 * singleton's interface, and message() builds RemoteMessages from key/value pairs. Each test feeds
 * these to MyFirebaseMessagingService and then reads the shadowed NotificationManager, started
 * activities or started services. MessageBridge is a process-wide singleton, so the registered
 * bridge is cleared after every test.
 */
package com.braletor.common.eaglefcm.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.braletor.common.eaglefcm.EagleFCMNativeModule;
import com.braletor.common.eaglefcm.R;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * One entry per bridge call in call order, as "methodName argument". The tests compare the
     * whole List.toString, so an extra or reordered call fails them.
     */
    private final List<String> bridgeCalls = new ArrayList<>();

    /** The app's bridge as a module registers it: here one that notes what it is handed. */
    private MessageBridge.MessagingInterface bridge() {
        // Every interface method gets the same handler, which records the call and returns null.
        return (MessageBridge.MessagingInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageBridge.MessagingInterface.class}, (proxy, method, args) -> {
                    // A notification argument is reduced to its body, so the call reads
                    // "sendNotification Paid". Other first arguments print through toString, such
                    // as the token string or the data map "{orderNo=A17}".
                    bridgeCalls.add(method.getName() + " " + (args[0] instanceof RemoteMessage.Notification
                            ? ((RemoteMessage.Notification) args[0]).getBody() : args[0]));
                    return null;
                });
    }

    /** A message as FCM hands it over: gcm.n.* keys are its notification part, the others its data. */
    private static RemoteMessage message(String... keysAndValues) {
        // Arguments alternate key, value, key, value. An odd count makes keysAndValues[i + 1] run
        // past the array end.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @After
    public void unregister() {
        // Without this, a bridge registered by one test would still take the calls of the next.
        MessageBridge.getInstance().setMessagingInterface(null);
    }

    @Test
    public void aNewTokenGoesToTheBridgeAndAMessageBecomesANotificationThatOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, as Android would before
        // delivering messages.
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        MessageBridge.getInstance().setMessagingInterface(bridge());
        fcm.onNewToken("fcm-token-7");
        assertEquals("[sendRegistrationToServer fcm-token-7]", bridgeCalls.toString());

        // With no bridge registered, the service must post the notification itself.
        MessageBridge.getInstance().setMessagingInterface(null);
        // The title comes from the data key "title", not from a gcm.n.* key, and the test expects
        // it on the notification. The "`" entry is ordinary data that names the screen to open.
        fcm.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "Your door key has arrived",
                "gcm.n.color", "#00AFEC", "title", "Room 101 is ready", "`", "/bclwalletmodule/tab/maintabmodule"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // get(0) takes the first notification posted. Earlier tests post none, since each starts
        // with fresh Robolectric state.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Room 101 is ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your door key has arrived", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.getChannelId());

        // Firing the content intent under Robolectric records the activity start it carries, and
        // the next line reads that start.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ModuleContainer.class.getName(), opened.getComponent().getClassName());
        // The data entries travel as string extras under their own keys, including "`".
        assertEquals("/bclwalletmodule/tab/maintabmodule", opened.getStringExtra("`"));
        assertEquals("Room 101 is ready", opened.getStringExtra("title"));
        assertTrue(opened.getBooleanExtra("hideActionBar", false));
    }

    @Test
    public void thePushBenchOpensByItsRoute() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the route is given; there are no extras.
        ActivityStack.getInstance().navigateTo(from, "/eaglefcm/eaglefcmnativemodule", null, -1);
        // The intent that navigateTo started is used to build a real ModuleContainer, so the
        // route's target and arguments are checked end to end.
        ModuleContainer bench = Robolectric.buildActivity(ModuleContainer.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertFalse(bench.isFinishing());
        assertTrue(bench.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof EagleFCMNativeModule);
    }

    @Test
    public void aRegisteredBridgeTakesDataAndNotificationsElseTheServiceRunsItsJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        MessageBridge.getInstance().setMessagingInterface(bridge());
        // The message carries a data part (orderNo) and a notification part (gcm.n.*). The
        // expected order is data to scheduleJob first, then the notification to sendNotification.
        fcm.onMessageReceived(message("orderNo", "A17", "gcm.n.e", "1", "gcm.n.body", "Paid"));
        assertEquals("[scheduleJob {orderNo=A17}, sendNotification Paid]", bridgeCalls.toString());
        // The bridge took the notification, so the service posts nothing.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        MessageBridge.getInstance().setMessagingInterface(null);
        // This message has only data and no bridge is registered, so the service starts
        // MyJobService with the job-dispatcher execute action and posts no notification.
        fcm.onMessageReceived(message("orderNo", "A18"));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("com.firebase.jobdispatcher.ACTION_EXECUTE", job.getAction());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
