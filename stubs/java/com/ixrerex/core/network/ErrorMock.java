package com.ixrerex.core.network;

import com.ixrerex.core.exceptions.MockException;

/** Stand-in for the identity-verification vendor SDK's ErrorMock (not obtainable): the vendor's hooks for injecting errors in its own tests. None is set here. */
public class ErrorMock {

    public static void onLivenessResultMock() throws MockException {
    }
}
