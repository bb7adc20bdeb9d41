package com.ixrerex.auth;

/** Stand-in for the identity-verification vendor SDK's AuthenticationDeallocationCallback (not obtainable). */
public interface AuthenticationDeallocationCallback {

    void onAuthenticationDeallocated();
}
