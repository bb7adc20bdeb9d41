/*
 * Callback interface with one no-argument method for callers to implement.
 */
package com.braletor.eagle.base.callbacks;

public interface ApiCallback {
    void onApiCallback();
}
