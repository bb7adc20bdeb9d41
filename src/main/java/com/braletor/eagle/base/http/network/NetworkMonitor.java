/*
 * Asks the system's ConnectivityManager on every isConnected call, with no caching, whether a
 * network is connected; NetworkHelper's offline rule relies on it to force cache-only requests.
 */
package com.braletor.eagle.base.http.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network (needs ACCESS_NETWORK_STATE).
 */
public class NetworkMonitor {
    private final Context mContext;

    public NetworkMonitor(Context context) {
        // The application context is kept so a monitor held by a long-lived interceptor never
        // keeps an activity alive.
        mContext = context.getApplicationContext();
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return info != null && info.isConnected();
    }
}
