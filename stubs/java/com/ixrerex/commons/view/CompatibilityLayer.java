package com.ixrerex.commons.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for the identity-verification vendor SDK's CompatibilityLayer (not obtainable). */
public class CompatibilityLayer {

    public static Drawable getDrawable(Resources resources, int id) {
        return resources.getDrawable(id, null);
    }
}
