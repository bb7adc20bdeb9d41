package com.ixrerex.core.network;

/** Stand-in for the identity-verification vendor SDK's PreconditionNotSatisfiedException (not obtainable): a call was made without the data it needs. */
public class PreconditionNotSatisfiedException extends RuntimeException {

    public PreconditionNotSatisfiedException(String message) {
        super(message);
    }
}
