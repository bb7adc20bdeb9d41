package com.ixrerex.analytics;

/** Stand-in for the identity-verification vendor SDK's Screen (not obtainable): a page of the SDK's UI. */
public enum Screen {
    SUBMISSION
}
