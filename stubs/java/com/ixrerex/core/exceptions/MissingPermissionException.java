package com.ixrerex.core.exceptions;

/** Stand-in for the identity-verification vendor SDK's MissingPermissionException (not obtainable): the app lacks permissions the scan needs. */
public class MissingPermissionException extends Exception {

    public MissingPermissionException(String[] missing) {
        super("Missing permissions: " + String.join(", ", missing));
    }
}
