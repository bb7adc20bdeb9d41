/*
 * Describes one action-bar menu item. Most appearance values come in two forms: a literal (title,
 * size, color, icon) and an int resource id. There is also an image id and a font path. The url,
 * request code and bundle carry what the item opens. updateTitle is the only setter that notifies:
 * it stores the new title and tells the registered listener, while setTitle changes it silently.
 */
package com.braletor.eagle.base.model;

import android.os.Bundle;

public class RightMenu {
    private int id;
    private String url;
    private String title;
    private int size;
    private String color;
    private String icon;
    private int sizeId;
    private int colorId;
    private int titleId;
    private int iconId;
    private int imageId;
    private String fontPath;
    private boolean expandable;
    private int requestCode;
    /**
     * Marked transient, so serializers that honour the modifier leave it out, and it reads as null
     * after a round trip.
     */
    private transient Bundle bundle;
    /**
     * Holds a single listener. Setting another replaces it, and setting null turns notification
     * off.
     */
    private OnTitleChangedListener mOnTitleChangedListener;

    public Bundle getBundle() {
        return bundle;
    }

    public String getColor() {
        return color;
    }

    public int getColorId() {
        return colorId;
    }

    public String getFontPath() {
        return fontPath;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getSize() {
        return size;
    }

    public int getSizeId() {
        return sizeId;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setOnTitleChangedListener(OnTitleChangedListener onTitleChangedListener) {
        mOnTitleChangedListener = onTitleChangedListener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the title before notifying, so a listener that calls getTitle inside onTitleChanged
     * already sees the new value. With no listener this behaves exactly like setTitle.
     */
    public void updateTitle(String title) {
        this.title = title;
        if (mOnTitleChangedListener != null) {
            mOnTitleChangedListener.onTitleChanged(title);
        }
    }

    /**
     * Fired by updateTitle with the new title, which is null if null was passed in.
     */
    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }
}
