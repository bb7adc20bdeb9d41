/*
 * Root of the app configuration tree. It holds native app settings, a block of service and login
 * configurations, and web app environment strings. Each is a nested bean that stays null until its
 * setter runs.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

public class AppConfig extends BaseModel {
    private NativeappBean nativeapp;

    private ConfigurationsBean configurations;

    private WebappBean webapp;

    public ConfigurationsBean getConfigurations() {
        return configurations;
    }

    public NativeappBean getNativeapp() {
        return nativeapp;
    }

    public WebappBean getWebapp() {
        return webapp;
    }

    public void setConfigurations(ConfigurationsBean configurations) {
        this.configurations = configurations;
    }

    public void setNativeapp(NativeappBean nativeapp) {
        this.nativeapp = nativeapp;
    }

    public void setWebapp(WebappBean webapp) {
        this.webapp = webapp;
    }
}
