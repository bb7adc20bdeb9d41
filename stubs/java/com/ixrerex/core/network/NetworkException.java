package com.ixrerex.core.network;

/** Stand-in for the identity-verification vendor SDK's NetworkException (not obtainable): a request could not be made. */
public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
