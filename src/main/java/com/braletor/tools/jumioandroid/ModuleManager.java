package com.braletor.tools.jumioandroid;

import com.braletor.eagle.base.utils.SettingsHolder;

import org.json.JSONObject;

/**
 * Module start of the identity-verification tool, called by name from XApplication. It holds the merchant's
 * API token and secret for the verification SDK, read from the app's settings
 * (assets/config/settings.json, node settings/jumioandroid: apiToken, apiSecret).
 */
public class ModuleManager {

    private static volatile ModuleManager instance;

    private String apiToken;
    private String apiSecret;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    public void moduleInit() {
        JSONObject node = (JSONObject) SettingsHolder.getInstance().getSettingValue("settings/jumioandroid", "/");
        apiToken = node == null ? null : node.optString("apiToken", null);
        apiSecret = node == null ? null : node.optString("apiSecret", null);
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getApiSecret() {
        return apiSecret;
    }
}
