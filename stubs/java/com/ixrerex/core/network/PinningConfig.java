package com.ixrerex.core.network;

/** Stand-in for the identity-verification vendor SDK's PinningConfig (not obtainable): the servers' certificate pins. The stand-in's servers use no TLS, so none are pinned. */
public class PinningConfig {
    public static final byte[][] PUBLIC_KEY_US = new byte[0][];
    public static final byte[][] PUBLIC_KEY_EU = new byte[0][];
}
