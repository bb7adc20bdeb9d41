package com.ixrerex.analytics;

import java.util.UUID;

/** Stand-in for the identity-verification vendor SDK's MobileEvents (not obtainable): builds the SDK's analytics events. */
public class MobileEvents {

    private static AnalyticsEvent event(UUID session, String name, Object... values) {
        MetaInfo info = new MetaInfo();
        for (int i = 0; i + 1 < values.length; i += 2) {
            info.put(String.valueOf(values[i]), values[i + 1]);
        }
        return new AnalyticsEvent(session, name, info);
    }

    public static AnalyticsEvent userAction(UUID session, Screen screen, UserAction action) {
        return event(session, "userAction", "screen", screen, "action", action);
    }

    public static AnalyticsEvent sdkParameters(UUID session, MetaInfo info) {
        return new AnalyticsEvent(session, "sdkParameters", info);
    }

    public static AnalyticsEvent sdkLifecycle(UUID session, DismissType type, MetaInfo info) {
        AnalyticsEvent event = new AnalyticsEvent(session, "sdkLifecycle", info);
        event.values.put("type", type);
        return event;
    }

    public static AnalyticsEvent exception(UUID session, Exception e) {
        return event(session, "exception", "exception", String.valueOf(e));
    }

    public static AnalyticsEvent networkRequest(UUID session, String call, int responseCode, long payloadSize) {
        return event(session, "networkRequest", "call", call, "responseCode", responseCode, "size", payloadSize);
    }

    public static AnalyticsEvent pageView(UUID session, Screen screen, MetaInfo info) {
        AnalyticsEvent event = new AnalyticsEvent(session, "pageView", info);
        event.values.put("screen", screen);
        return event;
    }

    public static AnalyticsEvent liveness(UUID session, String passed, MetaInfo info) {
        AnalyticsEvent event = new AnalyticsEvent(session, "liveness", info);
        event.values.put("passed", passed);
        return event;
    }

    public static AnalyticsEvent mobileDeviceInformation(UUID session, String sdkVersion, String connection, boolean hasNfc, boolean nfcEnabled, boolean tablet) {
        return event(session, "mobileDeviceInformation", "sdkVersion", sdkVersion, "connection", connection,
                "nfc", hasNfc, "nfcEnabled", nfcEnabled, "tablet", tablet);
    }
}
