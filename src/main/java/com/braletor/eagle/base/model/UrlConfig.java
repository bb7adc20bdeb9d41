/*
 * Holds three URL strings, MOBILE_URL, BASE_URL and BIZ_URL, each with a getter and setter.
 * Nothing here checks the strings or joins them.
 */
package com.braletor.eagle.base.model;

public class UrlConfig extends BaseModel {
    private String MOBILE_URL;
    public String getBASE_URL() {
        return BASE_URL;
    }

    private String BASE_URL;

    public String getBIZ_URL() {
        return BIZ_URL;
    }

    private String BIZ_URL;

    public void setBASE_URL(String BASE_URL) {
        this.BASE_URL = BASE_URL;
    }

    public void setBIZ_URL(String BIZ_URL) {
        this.BIZ_URL = BIZ_URL;
    }

    public void setMOBILE_URL(String MOBILE_URL) {
        this.MOBILE_URL = MOBILE_URL;
    }

    public String getMOBILE_URL() {
        return MOBILE_URL;
    }
}
