package com.braletor.blockchains.bclwallet.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.braletor.eagle.base.utils.ScreenUtil;

/**
 * Loads pictures into views with Glide (the wallet tools' loader, plus plain loads, a check that
 * a string names a picture, and scaled drawables). A size of 0 or less keeps the picture's own.
 */
public class ImageLoader extends com.braletor.tools.webthreej.function.image.ImageLoader {

    private static final String[] PIC_TYPES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};

    /**
     * True for an http(s) URL or a file path whose name ends in a picture type.
     */
    public static boolean isPic(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        int query = lower.indexOf('?');
        String path = query >= 0 ? lower.substring(0, query) : lower;
        for (String type : PIC_TYPES) {
            if (path.endsWith(type)) {
                return true;
            }
        }
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static void loadImage(Context context, String url, int width, int height, ImageView imageView) {
        Glide.with(context).load(url).override(size(width), size(height)).into(imageView);
    }

    /**
     * The drawable resId scaled to width x height dp.
     */
    public static Drawable zoomImage(Context context, int resId, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
        int w = ScreenUtil.dip2px(context, width);
        int h = ScreenUtil.dip2px(context, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        BitmapDrawable zoomed = new BitmapDrawable(context.getResources(), bitmap);
        zoomed.setBounds(0, 0, w, h);
        return zoomed;
    }

    private static int size(int px) {
        return px > 0 ? px : Target.SIZE_ORIGINAL;
    }
}
