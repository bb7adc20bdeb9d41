/*
 * Connects Firebase Cloud Messaging to app code through one shared instance that holds a single
 * MessagingInterface listener. Creating the instance also registers the default notification
 * channel on Android 8.0 and later, so the channel exists before notifications are posted to it.
 * getToken fetches the instance ID token asynchronously and reports success or failure to the
 * listener, if one is set. The messaging service reads the same listener through
 * getMessagingInterface and, whenever it is non-null, calls it instead of its own default
 * behaviour.
 */
package com.braletor.common.eaglefcm.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.braletor.common.eaglefcm.R;
import com.braletor.eagle.base.core.BaseApplication;

import java.util.Map;

public class MessageBridge {
    private final String TAG = "FCM";
    /**
     * Null until setMessagingInterface is called; every caller checks for null first, so with no
     * listener set, results are only logged.
     */
    private MessagingInterface mMessagingInterface;

    private static MessageBridge mInstance = null;

    public interface MessagingInterface
    {
        void sendRegistrationToServer(String fcmToken);
        void scheduleJob(Map<String, String> bundle);
        void handleNow(Map<String, String> bundle);
        void sendNotification(RemoteMessage.Notification notification, Map<String, String> bundle);

        void onGetTokenResult(String token);
        void onGetTokenFail(Exception e);
    }

    /**
     * 单例
     */
    public static MessageBridge getInstance() {
        // Locking on the class stops two first calls on different threads from each building an
        // instance and registering the channel twice.
        synchronized (MessageBridge.class) {
            if (mInstance == null) {
                mInstance = new MessageBridge();
            }
        }
        return mInstance;
    }

    /**
     * 构造函数
     */
    private MessageBridge() {
        // [START setup for notification channel]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, hence the version check; the resource
            // string gives the same channel ID that the service builds its notifications with.
            String channelId  = BaseApplication.getDefault().getString(R.string.default_notification_channel_id);
            String channelName = BaseApplication.getDefault().getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =BaseApplication.getDefault().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // [END setup for notification channel]
    }

    public void getToken()
    {
        Log.d(TAG, "FCM getInstanceId getToken start");
        // Returns at once; the listener below runs when the request completes, so callers receive
        // the token only through onGetTokenResult or onGetTokenFail.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            if(mMessagingInterface != null)
                            {
                                mMessagingInterface.onGetTokenFail(task.getException());
                            }

                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, "FCM getInstanceId token :" + token);
                        if(mMessagingInterface != null)
                        {
                            mMessagingInterface.onGetTokenResult(token);
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener; passing null turns callbacks off and makes the service fall
     * back to its own handling.
     */
    public void setMessagingInterface(MessagingInterface i)
    {
        this.mMessagingInterface = i;
    }

    public MessagingInterface getMessagingInterface(){return mMessagingInterface;}
}
