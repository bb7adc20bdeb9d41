package com.ixrerex.core.enums;

/** Stand-in for the identity-verification vendor SDK's IxrerexDataCenter (not obtainable): which of the vendor's server sites to use. */
public enum IxrerexDataCenter {
    US, EU
}
