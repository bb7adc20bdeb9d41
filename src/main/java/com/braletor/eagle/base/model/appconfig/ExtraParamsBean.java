package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One item of the tab bar's "add" pop-up menu: icon file under assets tabExtraImg/, title and the
 * route or URL it opens.
 */
public class ExtraParamsBean extends BaseModel {
    private String icon;
    private String name;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
