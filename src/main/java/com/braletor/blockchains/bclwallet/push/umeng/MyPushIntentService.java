/*
 * Receives push messages and routes them by the type parsed from the message's "data" extra. Type
 * 8 goes out as a local broadcast that carries the message text, and every other type is forwarded
 * as the raw JSON to MyNotificationService for display.
 */
package com.braletor.blockchains.bclwallet.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.braletor.blockchains.bclwallet.model.MessageInfo;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用于推送消息的接收
 */
public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {

        try {
            String message = intent.getStringExtra("body");
            JSONObject jsonObject = new JSONObject(message);
            UMessage msg = new UMessage(jsonObject);
            Map<String, String> stringExtra = msg.extra;
            // A message without extras has no "data" to route on, so it is dropped.
            if(stringExtra == null)
                return;
            String data = stringExtra.get("data");
            MessageInfo messageInfo = new Gson().fromJson(data, MessageInfo.class);
            if (messageInfo.getType() == 8) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("FirebaseCM").putExtra("body", msg.text));
            } else {
                Intent intent1 = new Intent();
                intent1.setClass(context, MyNotificationService.class);
                // This key must match the one MyNotificationService.onStartCommand reads.
                intent1.putExtra("UmengMsg", message);
                context.startService(intent1);
            }
        } catch (Exception e) {
            // Any parse or routing failure is only logged, so that message is lost.
            Log.e(TAG, e.getMessage());
        }
    }
}
