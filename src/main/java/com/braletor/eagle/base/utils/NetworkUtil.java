/*
 * Reads the active connection from ConnectivityManager and reports it either as a generation code
 * or as a reachability result. Both public methods start from activeNetwork, so a null context, a
 * missing service or a network that is not yet connected all count as no network. Mobile links are
 * then sorted into 2G, 3G or 4G by their subtype.
 */
package com.braletor.eagle.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network state of the active connection.
 */
public class NetworkUtil {
    /**
     * Return values of getNetWorkType; they are private, so outside code sees only the bare
     * numbers 0 to 4.
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_2G = 1;
    private static final int NETWORK_3G = 2;
    private static final int NETWORK_4G = 3;
    private static final int NETWORK_WIFI = 4;

    private static final int PROBE_PORT = 80;
    private static final int PROBE_TIMEOUT_MS = 3000;

    private NetworkUtil() {
    }

    /**
     * 0 = not connected (or a link that is neither mobile nor WiFi/Ethernet), 1 = 2G, 2 = 3G,
     * 3 = 4G or newer, 4 = WiFi or Ethernet.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return NETWORK_NONE;
        }
        // Ethernet is reported the same as WiFi; any other connected type falls to the default and
        // gives 0.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileGeneration(info.getSubtype());
            default:
                return NETWORK_NONE;
        }
    }

    /**
     * Blocking check: connected, and a TCP connection to port 80 of the host opens within 3 s.
     * Do not call on the main thread.
     */
    public static boolean isNetOk(Context context, String host) {
        // Without a connected network the socket probe is skipped, so no 3 s wait happens offline.
        if (activeNetwork(context) == null) {
            return false;
        }
        Socket socket = new Socket();
        try {
            // The host name is resolved here; an unresolvable host makes connect throw, which ends
            // in false.
            socket.connect(new InetSocketAddress(host, PROBE_PORT), PROBE_TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The active network when it is connected, otherwise null.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // getActiveNetworkInfo can return a network that is still connecting; only a connected one
        // is passed on.
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * Example: NETWORK_TYPE_HSPA gives 2 (3G), while NETWORK_TYPE_LTE matches no case and gives 3.
     */
    private static int mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            default:
                // LTE, NR and subtypes unknown to this list.
                return NETWORK_4G;
        }
    }
}
