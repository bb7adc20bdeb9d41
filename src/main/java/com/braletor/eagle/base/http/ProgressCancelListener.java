package com.braletor.eagle.base.http;

/**
 * Told when the user cancels a progress dialog, so the request behind it can be dropped.
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
