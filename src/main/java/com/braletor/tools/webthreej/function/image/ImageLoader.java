package com.braletor.tools.webthreej.function.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

/**
 * Loads pictures from the network into views with Glide.
 */
public class ImageLoader {

    /**
     * Loads url at width x height pixels, passes it through transformation (e.g. a circle crop) and
     * shows it in imageView; the request ends with the view's screen.
     */
    public static void loadImage(Context context, String url, int width, int height,
                                 Transformation<Bitmap> transformation, ImageView imageView) {
        Glide.with(context).load(url).override(width, height).bitmapTransform(transformation).into(imageView);
    }
}
