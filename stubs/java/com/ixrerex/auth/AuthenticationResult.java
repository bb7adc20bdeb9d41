package com.ixrerex.auth;

/** Stand-in for the identity-verification vendor SDK's AuthenticationResult (not obtainable): the outcome of a face authentication. */
public enum AuthenticationResult {
    SUCCESS, FAILED
}
