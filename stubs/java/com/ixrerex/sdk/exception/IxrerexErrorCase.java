package com.ixrerex.sdk.exception;

/** Stand-in for the identity-verification vendor SDK's IxrerexErrorCase (not obtainable): an error kind with its code, message resource and whether a retry may help. */
public interface IxrerexErrorCase {

    String code();

    int message();

    boolean retry();
}
