package com.braletor.common.eaglefcm.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braletor.common.eaglefcm.R;
import com.braletor.eagle.base.module.ModuleContainer;

import java.util.Map;

/**
 * Each callback re-reads the bridge's interface, so a listener set after the service was created
 * is still used. Without one, the local default methods run.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FCM";

    private MessageBridge.MessagingInterface mMessagingInterface;

    /**
     * Called when a new FCM token is available.
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        MessageBridge bridge = MessageBridge.getInstance();
        if(bridge != null)
        {
            mMessagingInterface = bridge.getMessagingInterface();
        }

        // Only one path runs: either the interface or the local no-op hook, never both.
        if(mMessagingInterface != null)
        {
            mMessagingInterface.sendRegistrationToServer(token);
        }
        else
        {
            sendRegistrationToServer(token);
        }
    }

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> bundle = null;

        MessageBridge bridge = MessageBridge.getInstance();
        if(bridge != null)
        {
            mMessagingInterface = bridge.getMessagingInterface();
        }

        // Check if message contains a data payload.
        bundle = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Data and notification payloads are handled independently. A message carrying both is
        // scheduled and also shown.
        if (bundle.size() > 0) {
            Log.d(TAG, "Message data payload: " + bundle);

            if(mMessagingInterface != null)
            {
                // The interface receives the payload, while the local fallback schedules a job
                // without it.
                mMessagingInterface.scheduleJob(bundle);
            }
            else {
                // Schedule a job for handling.
                scheduleJob();
            }
        }

        // Check if message contains a notification payload.
        if (notification != null) {
            Log.d(TAG, "Message Notification Body: " + notification.getBody());

            if(mMessagingInterface != null)
            {
                // bundle is not null here, since bundle.size() was already called on it above.
                mMessagingInterface.sendNotification(notification, bundle);
            }
            else {
                sendNotification(notification, bundle);
            }
        }
    }
    // [END receive_message]

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    public void scheduleJob() {
        // [START dispatch_job]
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
        // [END dispatch_job]
    }

    /**
     * Only logs. The data payload is not processed here.
     */
    public void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Hook for sending the token to a server; does nothing by default.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM notification received.
     * @param bundle FCM data payload.
     */
    public void sendNotification(RemoteMessage.Notification notification, Map<String, String> bundle) {
        String messageBody = notification.getBody();

        Intent intent = new Intent(this, ModuleContainer.class);

        // Extras are copied only when the payload is an ArrayMap with entries. Otherwise
        // ModuleContainer opens without extras and without hideActionBar.
        if(bundle.size() > 0 && bundle instanceof ArrayMap)
        {
            Bundle nv = new Bundle();

            for(String key :bundle.keySet())
            {
                nv.putString(key, bundle.get(key));
            }
            nv.putBoolean("hideActionBar", true); //去除通知消息时弹出actionbar

            intent.putExtras(nv);
        }

        // If ModuleContainer is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This must be the same ID as the channel MessageBridge creates, or on API 26+ the
        // notification has no channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder compactBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(bundle.get("title"))//大标题
                        .setContentText(messageBody)  //小标题
                        .setAutoCancel(true) //当用户点击面板是否自动取消
                        .setSound(defaultSoundUri)  //声音
                        .setContentIntent(pendingIntent); //点击子板后的事件
        // parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on any
        // other format.
        if (notification.getColor() != null) {
            compactBuilder.setColor(Color.parseColor(notification.getColor()));
        }

        // The default sound is played directly here, on top of the sound set on the builder.
        Ringtone ringtone = RingtoneManager.getRingtone(this, defaultSoundUri); //获取系统声音对象
        if (ringtone != null) ringtone.play();   //播放声音 (null when the device has no such sound)

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new notification replaces the previous one.
        notificationManager.notify(0, compactBuilder.build()); //增加通知信息
    }

}
