/*
 * Builds one alert dialog when constructed and shows it on each call to show(); the confirm button
 * opens the system app-details settings screen for this package, and cancel only dismisses.
 */
package com.braletor.eagle.base.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.braletor.eagle.base.R;

/**
 * Tells the user why a denied permission is needed and offers to open the app's settings page,
 * where the permission can be granted by hand.
 */
public class PermissionDialog {

    private final AlertDialog dialog;

    public PermissionDialog(final Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_apply)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The app-details settings screen is chosen by a package URI, so the user
                        // lands directly on this app's page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, because such a context has no task to launch
                        // into.
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
