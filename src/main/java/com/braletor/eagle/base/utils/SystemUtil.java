package com.braletor.eagle.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and application facts. Values that go into HTTP headers (device id, phone type, system
 * version, version name) are never null and contain only printable ASCII.
 */
public class SystemUtil {
    private static final String PREF_FILE = "system_util";
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * ANDROID_ID returned by many devices of one old Android 2.2 model, so it identifies nothing.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static volatile boolean debug;

    private SystemUtil() {
    }

    /**
     * The debuggable flag read by the last syncIsDebug call; false before it.
     */
    public static boolean isDebug() {
        return debug;
    }

    public static void syncIsDebug(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when the system gives none.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The ANDROID_ID when it is usable, otherwise a random id generated once and kept in
     * SharedPreferences.
     */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id) && !BROKEN_ANDROID_ID.equals(id)) {
            return ascii(id, "");
        }
        synchronized (SystemUtil.class) {
            id = SharePreUtil.getString(PREF_FILE, context, KEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                SharePreUtil.putString(PREF_FILE, context, KEY_DEVICE_ID, id);
            }
            return id;
        }
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getPhoneType() {
        return ascii(Build.MODEL, "unknown");
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getSystemVersion() {
        return ascii(Build.VERSION.RELEASE, "");
    }

    /**
     * The versionName of this package, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return ascii(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The application label as shown by the launcher.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not declare one.
     */
    public static int getStatuBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Language code of the device setting (not the app's own language), e.g. "zh".
     */
    public static String getSystemLanguage() {
        return systemLocale().getLanguage();
    }

    /**
     * Upper-case ISO country code of the SIM, e.g. "CN", or "" without a SIM.
     */
    public static String getSimCountryIo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * First locale of the device setting, independent of any app language override.
     */
    static Locale systemLocale() {
        android.content.res.Configuration config = Resources.getSystem().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0) : config.locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Drops characters outside printable ASCII, which OkHttp rejects in header values.
     */
    private static String ascii(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        String result = sb.toString().trim();
        return result.isEmpty() ? fallback : result;
    }
}
