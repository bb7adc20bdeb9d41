package com.ixrerex.sdk.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** Stand-in for the identity-verification vendor SDK's MaterialProgressBar (not obtainable): a spinning progress circle, here the platform's, whose ring has its own width and no background circle. */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, boolean noAnimation) {
        super(context);
        setIndeterminate(!noAnimation);
    }

    public void setCircleBackgroundEnabled(boolean enabled) {
    }

    public void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
    }

    public void setProgressStokeWidth(int width) {
    }
}
