/*
 * Config for one tab or menu entry. It holds the target url, title, icon and color for the normal
 * state, plus a selected-state icon, color and icon size, and an icon font path. Every value is a
 * string, sizes included, so parsing them is left to the reader.
 */
package com.braletor.eagle.base.model;

public class TabOrMenuConfig extends BaseModel {
    private String url;
    private String icon;
    private String iconfontPath;
    private String title;
    private String color;
    private String selectColor;
    private String selectIcon;
    /**
     * Kept as a string, like iconSize, with no unit or format enforced here.
     */
    private String selectIconSize;
    private String iconSize;

    /**
     * Leaves every field null until the setters fill them.
     */
    public TabOrMenuConfig() {
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconSize() {
        return iconSize;
    }

    public String getIconfontPath() {
        return iconfontPath;
    }

    public String getSelectColor() {
        return selectColor;
    }

    public String getSelectIcon() {
        return selectIcon;
    }

    public String getSelectIconSize() {
        return selectIconSize;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }

    public void setIconfontPath(String iconfontPath) {
        this.iconfontPath = iconfontPath;
    }

    public void setSelectColor(String selectColor) {
        this.selectColor = selectColor;
    }

    public void setSelectIcon(String selectIcon) {
        this.selectIcon = selectIcon;
    }

    public void setSelectIconSize(String selectIconSize) {
        this.selectIconSize = selectIconSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Short form covering the normal state plus the selected color. selectIcon, both icon sizes
     * and iconfontPath stay null.
     */
    public TabOrMenuConfig(String url, String icon, String title, String color, String selectColor) {
        this.url = url;
        this.icon = icon;
        this.title = title;
        this.color = color;
        this.selectColor = selectColor;
    }

    /**
     * Full form that sets every field except iconfontPath, which only setIconfontPath can set.
     */
    public TabOrMenuConfig(String url, String icon, String title, String color, String selectColor, String selectIcon, String selectIconSize, String iconSize) {
        this.url = url;
        this.icon = icon;
        this.title = title;
        this.color = color;
        this.selectColor = selectColor;
        this.selectIcon = selectIcon;
        this.selectIconSize = selectIconSize;
        this.iconSize = iconSize;
    }
}
