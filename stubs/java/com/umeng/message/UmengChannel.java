package com.umeng.message;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng's push channel (the SDK's own process that receives messages from Umeng's
 * servers): delivers one message JSON to the service class the app set on {@link PushAgent}.
 * Returns false when the app named no service.
 */
public class UmengChannel {

    public static boolean deliver(Context context, String body) {
        Class<? extends UmengMessageService> serviceClass = PushAgent.getInstance(context).pushIntentServiceClass;
        if (serviceClass == null) {
            return false;
        }
        context.startService(new Intent(context, serviceClass).putExtra("body", body));
        return true;
    }
}
