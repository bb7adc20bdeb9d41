package com.ixrerex.auth.custom;

/** Stand-in for the identity-verification vendor SDK's AuthenticationCustomScanInterface (not obtainable): events of a running custom face scan. */
public interface AuthenticationCustomScanInterface {

    void onAuthenticationScanCanceled(AuthenticationCancelReason cancelReason);

    void onAuthenticationScanProcessing();

    void onAuthenticationScanForPartFinished();

    void onAuthenticationFaceInLandscape();
}
