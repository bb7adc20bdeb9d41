package com.ixrerex.commons.utils;

import android.content.Context;

/** Stand-in for the identity-verification vendor SDK's ScreenUtil (not obtainable): dp/px conversion. */
public class ScreenUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
