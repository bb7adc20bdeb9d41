package com.ixrerex.gui;

import android.graphics.Color;

/** Stand-in for the identity-verification vendor SDK's Colors (not obtainable). */
public class Colors {

    /** The opaque colour that overlay (with its alpha) gives when drawn over background. */
    public static int getSolidColor(int background, int overlay) {
        float a = Color.alpha(overlay) / 255f;
        return Color.rgb(Math.round(Color.red(overlay) * a + Color.red(background) * (1 - a)),
                Math.round(Color.green(overlay) * a + Color.green(background) * (1 - a)),
                Math.round(Color.blue(overlay) * a + Color.blue(background) * (1 - a)));
    }
}
