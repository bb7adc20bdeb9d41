/*
 * Holds the device and app values that ApiFactory's common-header interceptor adds to every
 * request. init fills them from SystemUtil and a context, and until it runs each getter returns
 * null.
 */
package com.braletor.eagle.base.http.api;

import android.content.Context;

import com.braletor.eagle.base.utils.SystemUtil;

public class RequestHeader {


    /**
     * Created on the first getInstance call and shared by all callers; it is assigned without
     * locking.
     */
    public static RequestHeader instance;

    private String deviceID, phoneType, phoneSystem, appVersion, apiVersion;

    private Context context;

    public static RequestHeader getInstance() {
        if (instance == null) {
            instance = new RequestHeader();
        }
        return instance;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }

    public String getPhoneType() {
        return phoneType;
    }

    /**
     * Must run before the first request. phoneSystem gets "android:" in front of the system
     * version, so version "10" gives "android:10". apiVersion is always "1.0", and the context is
     * kept in the field.
     */
    public void init(Context context) {
        this.context = context;
        setDeviceID(SystemUtil.getDeviceId(context));
        setPhoneType(SystemUtil.getPhoneType());
        setPhoneSystem("android:" + SystemUtil.getSystemVersion());
        setAppVersion(SystemUtil.getVersionName(context));
        setApiVersion("1.0");
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setPhoneSystem(String phoneSystem) {
        this.phoneSystem = phoneSystem;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

}
