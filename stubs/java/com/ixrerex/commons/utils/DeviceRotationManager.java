package com.ixrerex.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.ixrerex.commons.enums.Rotation;

/** Stand-in for the identity-verification vendor SDK's DeviceRotationManager (not obtainable): the screen's orientation and whether the device is a tablet. */
public class DeviceRotationManager {

    private final Activity activity;

    public DeviceRotationManager(Activity activity, Rotation rotation) {
        this.activity = activity;
    }

    /** Tablets have a smallest width of 600 dp or more. */
    public static boolean isTabletDevice(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isScreenLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTablet() {
        return isTabletDevice(activity);
    }
}
