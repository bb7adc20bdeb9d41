package com.ixrerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.sdk.models.CredentialsModel;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the identity-verification vendor SDK's MobileSDK (not obtainable): base of the SDKs: the app's activity, the session's context, permissions. */
public abstract class MobileSDK {

    static final String EXTRA_CREDENTIALS = "com.ixrerex.MobileSDK.EXTRA_CREDENTIALS";
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    protected Activity rootActivity;
    protected Context context;

    protected MobileSDK(Activity activity) {
        rootActivity = activity;
    }

    public static boolean hasAllRequiredPermissions(Context context) {
        return getMissingPermissions(context).length == 0;
    }

    public static String[] getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Android 5 or later. */
    protected static boolean checkSDKRequirements(Context context, boolean wait) throws PlatformNotSupportedException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new PlatformNotSupportedException("Android 5.0 or later is required");
        }
        return true;
    }

    protected static boolean isSupportedPlatform(Context context, boolean wait) {
        try {
            return checkSDKRequirements(context, wait);
        } catch (PlatformNotSupportedException e) {
            return false;
        }
    }

    /** The Intent of the SDK's screen, carrying the merchant's credentials. */
    protected Intent getIntent(Activity activity, Class<?> screen, CredentialsModel credentials) {
        return new Intent(activity, screen).putExtra(EXTRA_CREDENTIALS, credentials);
    }

    public abstract void start() throws MissingPermissionException;

    public void destroy() {
        context = null;
    }
}
