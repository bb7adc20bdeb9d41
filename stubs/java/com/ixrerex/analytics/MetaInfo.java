package com.ixrerex.analytics;

import java.util.LinkedHashMap;

/** Stand-in for the identity-verification vendor SDK's MetaInfo (not obtainable): named values of an analytics event. */
public class MetaInfo extends LinkedHashMap<String, Object> {
}
