package com.ixrerex.sdk.view.fragment;

/** Stand-in for the identity-verification vendor SDK's IBaseActivityCallback (not obtainable): a screen part that handles back and home first. */
public interface IBaseActivityCallback {

    boolean onBackButtonPressed();

    boolean onHomeButtonPressed();
}
