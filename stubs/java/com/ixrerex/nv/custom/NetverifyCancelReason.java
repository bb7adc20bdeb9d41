package com.ixrerex.nv.custom;

/** Stand-in for the identity-verification vendor SDK's NetverifyCancelReason (not obtainable). */
public enum NetverifyCancelReason {
    USER_CANCEL
}
