package com.ixrerex.auth.custom;

/** Stand-in for the identity-verification vendor SDK's AuthenticationCancelReason (not obtainable). */
public enum AuthenticationCancelReason {
    NOT_AVAILABLE, ERROR_BAD_ANGLE, ERROR_GENERIC, ERROR_BAD_LIGHTNING, USER_CANCEL, USER_BACK
}
