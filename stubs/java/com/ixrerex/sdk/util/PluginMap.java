package com.ixrerex.sdk.util;

import java.util.List;

/** Stand-in for the identity-verification vendor SDK's PluginMap (not obtainable): the SDK modules in use, as one analytics value. */
public class PluginMap {

    public String encodeAttributes(List<String> plugins) {
        return String.join(",", plugins);
    }
}
