package com.braletor.eagle.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;

import java.util.Locale;

/**
 * The app's own language, chosen in the language settings and kept in SharedPreferences as a
 * language code ("en", "zh", "ja"). No stored code means "auto": the device language is used.
 */
public class LanguageUtils {
    private static final String PREF_FILE = "app_language";
    private static final String KEY_LANGUAGE = "language";

    private LanguageUtils() {
    }

    /**
     * The stored language code, or "" for auto.
     */
    public static String getStoredLanguage(Context context) {
        return SharePreUtil.getString(PREF_FILE, context, KEY_LANGUAGE);
    }

    /**
     * Stores the language code; null or "" switches back to auto. Activities pick the language
     * up when they are created again; the application's language context is refreshed at once.
     */
    public static void setAppLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().remove(KEY_LANGUAGE).commit();
        } else {
            SharePreUtil.putString(PREF_FILE, context, KEY_LANGUAGE, language);
        }
        BaseApplication app = BaseApplication.getDefault();
        if (app != null) {
            app.updateLanguageContext();
        }
    }

    /**
     * A context whose resources use the app language (the device languages for auto). Only
     * reads SharedPreferences through the given context, so it also works in attachBaseContext.
     */
    public static Context getAppLanguageContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        String language = getStoredLanguage(context);
        if (TextUtils.isEmpty(language)) {
            Configuration system = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(system.getLocales());
            } else {
                config.setLocale(system.locale);
            }
        } else {
            config.setLocale(new Locale(language));
        }
        return context.createConfigurationContext(config);
    }

    /**
     * Language code in effect, e.g. "en", "zh" or "ja": the stored one, otherwise the device's.
     * Never null; sent as the HTTP "language" header.
     */
    public static String getLanguageSymbol(Context context) {
        String language = context == null ? null : getStoredLanguage(context);
        if (TextUtils.isEmpty(language)) {
            language = SystemUtil.getSystemLanguage();
        }
        return TextUtils.isEmpty(language) ? Locale.ENGLISH.getLanguage() : language;
    }

    /**
     * Name of the stored language in that language ("English", "中文", "日本語"), or "" for auto.
     */
    public static String getCurrentLanguageName(Context context) {
        String language = getStoredLanguage(context);
        if (TextUtils.isEmpty(language)) {
            return "";
        }
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        if (TextUtils.isEmpty(name)) {
            return language;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
