package com.ixrerex.analytics;

/** Stand-in for the identity-verification vendor SDK's DismissType (not obtainable): how an SDK session ended. */
public enum DismissType {
    FINISHED, CANCELLED, ABORTED, INSTANCE_CREATED
}
