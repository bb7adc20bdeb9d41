package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * Stand-in for Umeng push's agent (com.umeng.message.PushAgent): registration hands out a device
 * token (kept in the app's preferences, as Umeng keeps its own) on the main thread; messages are
 * delivered by {@link UmengChannel} to the service class the app named.
 */
public class PushAgent {

    private static PushAgent instance;
    private final Context context;
    private int displayNotificationNumber;
    Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!UMConfigure.isInit()) {
                callback.onFailure("-1", "UMConfigure.init was not called");
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
            String token = prefs.getString("device_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + "umeng";
                prefs.edit().putString("device_token", token).apply();
            }
            callback.onSuccess(token);
        });
    }

    public String getRegistrationId() {
        return context.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE).getString("device_token", "");
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }
}
