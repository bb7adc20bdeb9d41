package com.ixrerex.alejwt.swig;

/** Stand-in for the identity-verification vendor SDK's ALECore (not obtainable): the native request-encryption engine; nothing native is loaded here. */
public class ALECore {

    public void delete() {
    }
}
