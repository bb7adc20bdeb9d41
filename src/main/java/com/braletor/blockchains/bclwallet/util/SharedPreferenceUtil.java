package com.braletor.blockchains.bclwallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Reads and writes three values in the app's default shared preferences: a one-shot notification
 * string, a language code and an unread-message counter. Each write uses apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
public class SharedPreferenceUtil {

    private static final String NOTIFICATIONINFO = "NOTIFICATIONINFO";
    private static final String LANGUAGESETTING = "LANGUAGESETTING";
    private static final String UNREADMESSAGEDATA = "UNREADMESSAGEDATA";
    /**
     * Operation codes for setUnreadMessageData; only these two are handled by name.
     */
    public static final int AutoIncreateData = 8215;
    public static final int ClearUnreadData = 8216;

    /**
     * Returns the stored notification and then overwrites it with an empty string, so a second
     * call returns "" until a new value is stored; a missing key also gives "".
     */
    public static String getNotificationinfo(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString(NOTIFICATIONINFO, "");
        setNotificationinfo(context, "");
        return string;
    }


    public static void setNotificationinfo(Context context, String value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(NOTIFICATIONINFO, value);
        edit.apply();
    }


    public static String getLanguageSetting(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, falls back to the device locale's language code, which is not
        // saved.
        return defaultSharedPreferences.getString(LANGUAGESETTING, Locale.getDefault().getLanguage());
    }


    public static void setLanguageSetting(Context context, String value) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(LANGUAGESETTING, value);
        edit.apply();
    }


    /**
     * AutoIncreateData adds one to the current count; ClearUnreadData and any other code reset it
     * to 0.
     */
    public static void setUnreadMessageData(Context context, int operationType) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        int unreadMessageData = 0;
        switch (operationType) {
            case AutoIncreateData:
                unreadMessageData = getUnreadMessageData(context);
                edit.putInt(UNREADMESSAGEDATA, (unreadMessageData + 1));
                break;
            case ClearUnreadData:
            default:
                edit.putInt(UNREADMESSAGEDATA, 0);
                break;
        }
        edit.apply();
    }

    /**
     * Zero when nothing has been stored yet.
     */
    public static int getUnreadMessageData(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getInt(UNREADMESSAGEDATA, 0);
    }
}
