package com.ixrerex.core.exceptions;

/** Stand-in for the identity-verification vendor SDK's MockException (not obtainable): an error the vendor's test hooks inject; its message is the injected status. */
public class MockException extends Exception {

    public MockException(String message) {
        super(message);
    }
}
