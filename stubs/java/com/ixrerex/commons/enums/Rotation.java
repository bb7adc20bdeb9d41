package com.ixrerex.commons.enums;

/** Stand-in for the identity-verification vendor SDK's Rotation (not obtainable): NATIVE follows the device's own orientation. */
public enum Rotation {
    NATIVE
}
