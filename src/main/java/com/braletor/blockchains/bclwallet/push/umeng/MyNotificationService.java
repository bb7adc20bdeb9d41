/*
 * Turns a forwarded push payload into a system notification that opens OrderDetailActivity.
 * onStartCommand rebuilds a UMessage from the JSON string in the "UmengMsg" extra and passes it to
 * showNotification. showNotification copies address and orderNo from the message's "data" extra
 * into the tap intent, sets up a channel on Android O and later, and posts the notification. The
 * static mMessageID supplies each notification id and PendingIntent request code, and each post
 * also records unread data through SharedPreferenceUtil.
 */
package com.braletor.blockchains.bclwallet.push.umeng;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.SharedPreferenceUtil;
import com.braletor.blockchains.bclwallet.views.activities.OrderDetailActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于推送消息的处理
 */
public class MyNotificationService extends Service {
    /**
     * Shared by every instance and starting at 0 in each process; after ids 0, 1 and 2 are posted
     * the next is 3, so earlier notifications are not replaced while the process lives.
     */
    public static int mMessageID;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, and then nothing is shown; a payload that
        // is not valid JSON is printed and dropped.
        if (intent != null) {
            String mMsg = intent.getStringExtra("UmengMsg");
            try {
                JSONObject msgJsonObject = new JSONObject(mMsg);
                UMessage msg = new UMessage(msgJsonObject);
                showNotification(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(UMessage msg) {
        Intent resultIntent = new Intent(this, OrderDetailActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        //服务器抛来的特定数据
        String data = msg.extra.get("data");

        // The extras are attached only if "data" parses and holds address, orderNo and type; a
        // missing key throws before putExtras, so the notification still posts but opens the
        // activity without extras.
        try {
            JSONObject obj = new JSONObject(data);
            String address = obj.getString("address");
            String orderNo = obj.getString("orderNo");
            String type = obj.getString("type");
            bundle.putString("address", address);
            bundle.putString("orderNo", orderNo);
            resultIntent.putExtras(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Needed because the activity is launched from a service context rather than from an
        // existing task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification's id is its request code, so each notification keeps its own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, mMessageID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = "";
        NotificationChannel notificationChannel = null;
        NotificationCompat.Builder builder;
        // Channels exist only from API 26; below that the builder gets no channel id and
        // notificationChannel stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Google 建议使用唯一码 作为 CHANNEL_ID
            CHANNEL_ID = getString(R.string.default_notification_channel_id);
            // 设置 Channel 名，用户可在设置页面查看到
            String channelName = "billNotify";
            // 设置 Channel 的重要程度，影响 Heads-up notifications 的弹出
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //是否显示角标
            notificationChannel.setShowBadge(true);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        //定义消息通知音效
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.mipmap.bclwallet_logo).setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker)
                .setAutoCancel(true).setSound(uri).setContentIntent(resultPendingIntent);
        //考虑到id的取值范围,建议 id 使用 PUSH 消息自带的 msg_id
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset it, so repeating this on every
        // post is harmless.
        if (null != mNotificationManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(mMessageID, builder.build());
        // Advanced only after notify, so the request code used above and this notification's id
        // stay equal.
        mMessageID++;
        SharedPreferenceUtil.setUnreadMessageData(this,SharedPreferenceUtil.AutoIncreateData);
    }

}
