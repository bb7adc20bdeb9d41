/*
 * Declares a broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.braletor.eagle.base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QRReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
