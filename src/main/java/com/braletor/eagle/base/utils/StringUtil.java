package com.braletor.eagle.base.utils;

import android.util.Patterns;

public class StringUtil {
    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Simple class name of the object, used as a log tag; "null" for null.
     */
    public static String getClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    /**
     * True when the whole text (surrounding spaces ignored) is an e-mail address.
     */
    public static boolean isEmail(String str) {
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str.trim()).matches();
    }
}
