package com.ixrerex.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.core.network.ApiCall;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the identity-verification vendor SDK's IxrerexAnalytics (not obtainable): collects a session's
 * events. The stand-in's servers take no analytics, so a flush drops them.
 */
public class IxrerexAnalytics {

    private static UUID sessionId;
    private static boolean enabled;
    private static final List<AnalyticsEvent> events = new ArrayList<>();

    public static synchronized void start() {
        sessionId = UUID.randomUUID();
        enabled = true;
        events.clear();
    }

    /** The running session's id, null before the first session. */
    public static synchronized UUID getSessionId() {
        return sessionId;
    }

    public static synchronized void add(AnalyticsEvent event) {
        if (enabled && event != null) {
            events.add(event);
        }
    }

    /** Lets the session's events go to the given analytics endpoint. */
    public static void unlock(Context context, ApiCall.DynamicProvider provider, String endpoint, String userAgent) {
        synchronized (IxrerexAnalytics.class) {
            enabled = true;
        }
    }

    /** Files the session's events under the transaction. */
    public static synchronized void setScanReference(String reference) {
    }

    public static synchronized void disable() {
        enabled = false;
        events.clear();
    }

    public static synchronized void flush() {
        events.clear();
    }

    public static synchronized void shutdown() {
        enabled = false;
    }

    /** Sends what is left and then runs done on the UI thread. */
    public static void finish(Runnable done) {
        flush();
        new Handler(Looper.getMainLooper()).post(done);
    }
}
