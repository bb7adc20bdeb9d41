package com.braletor.eagle.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * SharedPreferences access by file name. Writes are committed synchronously. Objects are stored
 * as Gson JSON strings.
 */
public class SharePreUtil {
    private static final Gson GSON = new Gson();

    private SharePreUtil() {
    }

    private static SharedPreferences prefs(String fileName, Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent, never null.
     */
    public static String getString(String fileName, Context context, String key) {
        String value = prefs(fileName, context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(String fileName, Context context, String key, String value) {
        prefs(fileName, context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String fileName, Context context, String key, boolean defValue) {
        return prefs(fileName, context).getBoolean(key, defValue);
    }

    public static void putBoolean(String fileName, Context context, String key, boolean value) {
        prefs(fileName, context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getInt(String fileName, Context context, String key) {
        return prefs(fileName, context).getInt(key, 0);
    }

    public static void putInt(String fileName, Context context, String key, int value) {
        prefs(fileName, context).edit().putInt(key, value).commit();
    }

    public static void putLong(String fileName, Context context, String key, long value) {
        prefs(fileName, context).edit().putLong(key, value).commit();
    }

    /**
     * Returns null when the key is absent or its JSON does not fit the class.
     */
    public static <T> T getObject(String fileName, Context context, String key, Class<T> clazz) {
        String json = prefs(fileName, context).getString(key, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            L.e("SharePreUtil", "getObject " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the object as JSON; a null object removes the key. Returns whether the write
     * succeeded.
     */
    public static <T> boolean putObject(String fileName, Context context, String key, Class<T> clazz, T object) {
        SharedPreferences.Editor editor = prefs(fileName, context).edit();
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(object, clazz));
        }
        return editor.commit();
    }

    /**
     * Removes every key of the file.
     */
    public static void clearPref(String fileName, Context context) {
        prefs(fileName, context).edit().clear().commit();
    }
}
