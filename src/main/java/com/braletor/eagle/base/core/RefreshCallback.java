/*
 * Callback pair that reports a loading state as a nullable Boolean and delivers refreshed data as
 * a string-keyed map.
 */
package com.braletor.eagle.base.core;

import java.util.Map;

public interface RefreshCallback {

    void refreshLoading(Boolean loading);

    void refreshData(Map<String, Object> params);
}
