package com.ixrerex.commons.obfuscate;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the identity-verification vendor SDK's StringObfuscater (not obtainable). It decodes nothing:
 * the hidden strings stay hidden, and format returns its input bytes as they are.
 */
public class StringObfuscater {

    public static String format(byte[] data, long key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
