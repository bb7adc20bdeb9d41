package com.ixrerex.core.exceptions;

/** Stand-in for the identity-verification vendor SDK's PlatformNotSupportedException (not obtainable). */
public class PlatformNotSupportedException extends Exception {

    public PlatformNotSupportedException(String message) {
        super(message);
    }
}
