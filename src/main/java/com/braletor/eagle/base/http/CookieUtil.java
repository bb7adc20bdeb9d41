package com.braletor.eagle.base.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.Cookie;

/**
 * Keeps the cookies servers set, per host, in SharedPreferences, and gives them back as the value
 * of a "Cookie" request header. A cookie replaces the stored one of the same name; expired cookies
 * are dropped.
 */
public class CookieUtil {
    private static final String PREF_NAME = "eagle_cookies";
    private static SharedPreferences sPreferences;

    public static synchronized void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Merges the cookies into those stored for the host. A cookie that comes already expired
     * (e.g. "Max-Age=0") removes the stored one.
     */
    public static synchronized void saveCookies(List<Cookie> cookies, String host) {
        if (sPreferences == null || host == null || cookies == null || cookies.isEmpty()) {
            return;
        }
        JSONObject stored = load(host);
        try {
            for (Cookie cookie : cookies) {
                JSONObject item = new JSONObject();
                item.put("value", cookie.value());
                item.put("expiresAt", cookie.expiresAt());
                stored.put(cookie.name(), item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(host, dropExpired(stored));
    }

    /**
     * @return the unexpired cookies of the host as "a=1; b=2", or "" when there are none
     */
    public static synchronized String getUnExpiredCookies(String host) {
        if (sPreferences == null || host == null) {
            return "";
        }
        JSONObject stored = load(host);
        JSONObject kept = dropExpired(stored);
        if (kept.length() != stored.length()) {
            store(host, kept);
        }
        StringBuilder builder = new StringBuilder();
        JSONArray names = kept.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(name).append('=').append(kept.optJSONObject(name).optString("value"));
        }
        return builder.toString();
    }

    private static JSONObject load(String host) {
        try {
            return new JSONObject(sPreferences.getString(host, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject dropExpired(JSONObject stored) {
        long now = System.currentTimeMillis();
        JSONObject kept = new JSONObject();
        JSONArray names = stored.names();
        try {
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                JSONObject item = stored.getJSONObject(name);
                if (item.getLong("expiresAt") > now) {
                    kept.put(name, item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kept;
    }

    private static void store(String host, JSONObject cookies) {
        if (cookies.length() == 0) {
            sPreferences.edit().remove(host).apply();
        } else {
            sPreferences.edit().putString(host, cookies.toString()).apply();
        }
    }
}
