package com.braletor.eagle.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app settings document, read once from assets/config/settings.json:
 * <pre>
 * {"settings": {"envs": [{"name", "url", "description", "entryClass", "modifiable"}, ...],
 *               "modules": {"&lt;module&gt;": {"urlSuffix", "urlType", "forceUrl"}, ...},
 *               "hosts": {"&lt;host:port&gt;": "&lt;host:port&gt;", ...}}}
 * </pre>
 * A missing or unreadable file gives an empty document.
 */
public class SettingsHolder {

    private static final String TAG = "SettingsHolder";
    private static final String SETTINGS_FILE = "config/settings.json";

    private static volatile SettingsHolder instance;

    private JSONObject document;

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        if (instance == null) {
            synchronized (SettingsHolder.class) {
                if (instance == null) {
                    instance = new SettingsHolder();
                }
            }
        }
        return instance;
    }

    /**
     * The node at path, whose parts are separated by separatorRegex, e.g.
     * ("settings/envs", "/") or ("settings.modules", "\\."). A part applied to an array is an
     * index. Returns a JSONObject, a JSONArray or a plain value, or null when the path does not
     * exist; an empty path returns the whole document.
     */
    public Object getSettingValue(String path, String separatorRegex) {
        Object node = getDocument();
        if (TextUtils.isEmpty(path)) {
            return node;
        }
        for (String key : path.split(separatorRegex)) {
            if (key.isEmpty()) {
                continue;
            }
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(key);
            } else if (node instanceof JSONArray) {
                try {
                    node = ((JSONArray) node).opt(Integer.parseInt(key));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
            if (node == null || node == JSONObject.NULL) {
                return null;
            }
        }
        return node;
    }

    /**
     * The "settings" object of the document (null when absent).
     */
    public JSONObject getSettings() {
        return getDocument().optJSONObject("settings");
    }

    /**
     * Read on first use; stays unread (empty) until the application exists.
     */
    private synchronized JSONObject getDocument() {
        if (document != null) {
            return document;
        }
        Context context = BaseApplication.getDefault();
        if (context == null) {
            return new JSONObject();
        }
        String json = AssetsUtil.getData(context, SETTINGS_FILE);
        document = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                document = new JSONObject(json);
            } catch (JSONException e) {
                L.e(TAG, SETTINGS_FILE + " is not a JSON object: " + e);
            }
        }
        return document;
    }
}
