/*
 * Extra layout data for the native app: a style block, a type string and a list of extra params.
 * Each is stored as given.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class ExtraBean extends BaseModel {
    private StyleBean style;
    private String type;

    /**
     * Kept as passed, not copied, and null until set.
     */
    private List<ExtraParamsBean> extraParams;

    public List<ExtraParamsBean> getExtraParams() {
        return extraParams;
    }

    public StyleBean getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public void setExtraParams(List<ExtraParamsBean> extraParams) {
        this.extraParams = extraParams;
    }

    public void setStyle(StyleBean style) {
        this.style = style;
    }

    public void setType(String type) {
        this.type = type;
    }
}
