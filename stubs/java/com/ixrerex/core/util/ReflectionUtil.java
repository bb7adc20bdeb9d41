package com.ixrerex.core.util;

/** Stand-in for the identity-verification vendor SDK's ReflectionUtil (not obtainable). */
public class ReflectionUtil {

    public static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
