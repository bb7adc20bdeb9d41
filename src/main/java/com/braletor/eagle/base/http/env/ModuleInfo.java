/*
 * Immutable holder for one module's settings: its key name, URL suffix, URL type (matched by
 * EnvManager to BASE_URL, BIZ_URL or MOBILE_URL) and an optional full URL that replaces the
 * environment-based one.
 */
package com.braletor.eagle.base.http.env;

/**
 * 模块信息类
 */
public class ModuleInfo {
    //模块名
    private String moduleName;
    //url后缀
    private String urlSuffix;
    //url别名
    private String urlType;
    //强制url
    private String forceUrl;

    public ModuleInfo(String moduleName, String urlSuffix, String urlType, String forceUrl) {
        this.moduleName = moduleName;
        this.urlSuffix = urlSuffix;
        this.urlType = urlType;
        this.forceUrl = forceUrl;
    }

    public String getForceUrl() {
        return forceUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }

    public String getUrlType() {
        return urlType;
    }

}
