package com.braletor.eagle.base.pop;

import android.graphics.Bitmap;

/**
 * One cell of a PopMenu: a title under an icon (the icon may be null).
 */
public class PopMenuItem {
    private final String title;
    private final Bitmap icon;

    public PopMenuItem(String title, Bitmap icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
