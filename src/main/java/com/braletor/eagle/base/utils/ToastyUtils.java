/*
 * Static helpers that the toast code uses to resolve colors and drawables from resources, set a
 * view background on old and new Android versions, and tint drawables. tint9PatchDrawableFrame
 * chains getDrawable and tintIcon to load the toast_frame nine-patch and recolor it.
 */
package com.braletor.eagle.base.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.braletor.eagle.base.R;

/**
 * Utils methods used within Toasty classes
 */
final class ToastyUtils {
    private ToastyUtils() {
        // avoiding instantiation
    }

    static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    static Drawable getDrawable(Context context, int drawableId) {
        return AppCompatResources.getDrawable(context, drawableId);
    }

    static void setBackground(View v, Drawable drawable) {
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
        // the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    static Drawable tint9PatchDrawableFrame(Context context, int tintColor) {
        // The cast throws ClassCastException if toast_frame does not resolve to a nine-patch.
        final NinePatchDrawable toastDrawable = (NinePatchDrawable) getDrawable(context, R.drawable.toast_frame);
        return tintIcon(toastDrawable, tintColor);
    }

    static Drawable tintIcon(Drawable drawable, int tintColor) {
        // SRC_IN keeps the drawable's alpha shape and fills it with tintColor; the drawable passed
        // in is changed and that same object is returned.
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
