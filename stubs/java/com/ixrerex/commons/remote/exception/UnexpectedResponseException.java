package com.ixrerex.commons.remote.exception;

/** Stand-in for the identity-verification vendor SDK's UnexpectedResponseException (not obtainable): the server answered with an error status. */
public class UnexpectedResponseException extends Exception {

    private final int statusCode;

    public UnexpectedResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
