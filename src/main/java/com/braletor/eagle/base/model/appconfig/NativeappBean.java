/*
 * Native app settings: an int type, an ExtraBean with style and params, and a list of url strings.
 * type reads as 0 until set, while extra and urls stay null.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class NativeappBean extends BaseModel {
    private int type;
    private ExtraBean extra;
    private List<String> urls;

    public ExtraBean getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
