package com.ixrerex.core.plugins;

import com.ixrerex.core.util.ReflectionUtil;

import java.util.ArrayList;

/** Stand-in for the identity-verification vendor SDK's PluginRegistry (not obtainable): which optional parts of the SDK are in the app. */
public class PluginRegistry {

    public enum PluginMode {
        AUTH("com.ixrerex.face.presentation.ZoomPresenter", "com.facetec.zoom.sdk.ZoomSDK");

        private final String[] classes;

        PluginMode(String... classes) {
            this.classes = classes;
        }
    }

    public static boolean hasPlugin(PluginMode mode) {
        for (String name : mode.classes) {
            if (!ReflectionUtil.hasClass(name)) {
                return false;
            }
        }
        return true;
    }

    public static ArrayList<String> getAvailablePlugins() {
        ArrayList<String> list = new ArrayList<>();
        for (PluginMode mode : PluginMode.values()) {
            if (hasPlugin(mode)) {
                list.add(mode.classes[0]);
            }
        }
        return list;
    }
}
