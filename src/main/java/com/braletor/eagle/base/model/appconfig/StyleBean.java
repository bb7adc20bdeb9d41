/*
 * Display style for the extra block: title, subType, image, background and foreground color
 * strings, and an int column count.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

public class StyleBean extends BaseModel {
    private String title;
    private String subType;
    /**
     * A primitive int, so an unset column count reads as 0 rather than null and cannot be told
     * apart from an explicit 0.
     */
    private int column;
    private String image;
    /**
     * Colors are kept as raw strings, and no format is checked here.
     */
    private String backgroundColor;
    private String foregroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getColumn() {
        return column;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public String getImage() {
        return image;
    }

    public String getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
