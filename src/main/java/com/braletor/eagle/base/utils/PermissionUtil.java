package com.braletor.eagle.base.utils;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Permission check on top of EasyPermissions. The result of a request arrives in the
 * activity's EasyPermissions callbacks (onPermissionsGranted / onPermissionsDenied).
 */
public class PermissionUtil {

    /**
     * Message of the latest checkPermissions call; BaseActivity.onPermissionsDenied shows it.
     */
    public static PermissionDeniedMsg mPermissionDeniedMsg;

    /**
     * Returns true when every permission is already granted. Otherwise starts a request with
     * the given request code (the denied message doubles as the rationale) and returns false.
     */
    public static boolean checkPermissions(Activity activity, int requestCode, PermissionDeniedMsg deniedMsg, String... permissions) {
        mPermissionDeniedMsg = deniedMsg;
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            return true;
        }
        String rationale = deniedMsg != null ? deniedMsg.setDenieDialog() : null;
        EasyPermissions.requestPermissions(activity, rationale == null ? "" : rationale, requestCode, permissions);
        return false;
    }
}
