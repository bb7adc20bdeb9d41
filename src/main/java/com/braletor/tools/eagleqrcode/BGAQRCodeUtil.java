package com.braletor.tools.eagleqrcode;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen helpers for the scanner's finder view.
 */
public class BGAQRCodeUtil {

    /**
     * Width and height of the display in pixels, in the current orientation.
     */
    public static Point getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
