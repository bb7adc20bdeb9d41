package com.ixrerex.standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the identity-verification vendor SDK (com.ixrerex.*, not obtainable): the phone's
 * camera as the SDK's scan screens use it. There is no camera here; the device hands over what the camera sees
 * as a local broadcast ACTION_SCAN with the extras "part" (front, back or face) and "text" (a document side:
 * what is printed on it, as k=v&k=v; a face: whose it is). One scan screen at a time has the camera open.
 */
public final class Camera {

    public static final String ACTION_SCAN = "com.ixrerex.standin.SCAN";

    /** Gets what the camera sees while it is open. */
    public interface Listener {
        void onScan(String part, String text);
    }

    private static Context appContext;
    private static Listener current;
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Listener listener = current;
            if (listener != null) {
                String text = intent.getStringExtra("text");
                listener.onScan(String.valueOf(intent.getStringExtra("part")), text == null ? "" : text.trim());
            }
        }
    };

    private Camera() {
    }

    /** Opens the camera for listener; a screen that had it open loses it. */
    public static synchronized void open(Context context, Listener listener) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter(ACTION_SCAN));
        }
        current = listener;
    }

    /** Closes the camera if listener has it open. */
    public static synchronized void close(Listener listener) {
        if (current == listener) {
            current = null;
        }
    }

    /** The fields of a document side, from "k=v&k=v". */
    public static Map<String, String> fields(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[0].trim().isEmpty()) {
                fields.put(kv[0].trim(), kv[1].trim());
            }
        }
        return fields;
    }
}
