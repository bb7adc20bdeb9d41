package com.ixrerex.commons.utils;

/** Stand-in for the identity-verification vendor SDK's StringUtil (not obtainable). */
public class StringUtil {

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
