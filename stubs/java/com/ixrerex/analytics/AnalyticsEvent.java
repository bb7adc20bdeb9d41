package com.ixrerex.analytics;

import java.util.UUID;

/** Part of the stand-in for the identity-verification vendor SDK's analytics (not obtainable): one event of a session. */
public class AnalyticsEvent {

    public final UUID sessionId;
    public final String name;
    public final MetaInfo values;

    AnalyticsEvent(UUID sessionId, String name, MetaInfo values) {
        this.sessionId = sessionId;
        this.name = name;
        this.values = values == null ? new MetaInfo() : values;
    }
}
