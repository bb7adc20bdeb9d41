package com.ixrerex.analytics;

/** Stand-in for the identity-verification vendor SDK's UserAction (not obtainable). */
public enum UserAction {
    BACK, CLOSE
}
