/*
 * Describes one app entry on the assets screen: an integer icon value, a display name, an integer
 * type, a route path and a space type string. Each field is reached only through its getter and
 * setter pair.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * @Describe 我的资产的app显示model
 */
public class AssetsApplicationModel  extends BaseModel{

    private int appIconRes;

    private String appName;

    private int appType;

    private String routePath;

    private String spaceType;

    public String getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getRoutePath() {
        return routePath;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public int getAppIconRes() {
        return appIconRes;
    }

    /**
     * Writes appIconRes even though the method name drops the Res suffix that getAppIconRes
     * carries, so a caller searching for setAppIconRes will not find it.
     */
    public void setAppIcon(int appIconRes) {
        this.appIconRes = appIconRes;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
