package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk.UMConfigure): remembers that the
 * app initialised the SDK for a device type; there is no Umeng server here.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static boolean isInit() {
        return initialized;
    }
}
