package com.ixrerex.sdk.view.fragment;

import android.view.View;

import com.ixrerex.commons.utils.DeviceRotationManager;

/** Stand-in for the identity-verification vendor SDK's callback from its fragments to their activity (not obtainable). */
public interface IBaseFragmentCallback {

    DeviceRotationManager getRotationManager();

    void animateActionbar(boolean hide, boolean isActionbarVisible, View v, Runnable onAnimationStart, Runnable onAnimationEnd);

    boolean isRunningTest();
}
