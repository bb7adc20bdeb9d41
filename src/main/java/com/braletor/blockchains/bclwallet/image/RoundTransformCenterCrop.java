/*
 * Crops a bitmap for Glide to the output's aspect ratio, centred on the source, and draws it with
 * rounded corners, optionally keeping chosen corners square. transform first shrinks large sources
 * through resizeBitmap. It then takes the largest centred region with the output's ratio, scales
 * the radius to it, and paints it through a shader into a pooled or new ARGB_8888 bitmap. The
 * result has the crop region's size, not outWidth by outHeight. Corner choices from
 * setExceptCorner apply to later transform calls.
 */
package com.braletor.blockchains.bclwallet.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class RoundTransformCenterCrop implements Transformation<Bitmap> {
    private boolean exceptLeftTop;//去掉左上角
    private boolean exceptRightTop;//去掉右上角
    private boolean exceptLeftBottom;//去掉左下角
    private boolean exceptRightBotoom;//去掉右下角
    private float radius;
    private BitmapPool mBitmapPool;
    /**
     * Longest side, in pixels, that resizeBitmap lets a source keep.
     */
    private final float SIZE_LIMIT = 1000;//图片最大边长

    public RoundTransformCenterCrop(Context context, float radius) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    public void setExceptCorner(boolean exceptLeftTop, boolean exceptRightTop, boolean exceptLeftBottom, boolean exceptRightBotoom) {
        this.exceptLeftTop = exceptLeftTop;
        this.exceptRightTop = exceptRightTop;
        this.exceptLeftBottom = exceptLeftBottom;
        this.exceptRightBotoom = exceptRightBotoom;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        source = resizeBitmap(source);

        int finalWidth;
        int finalHeight;
        int diffWidth;
        int diffHeight;

        // Example: a 1000 by 750 source with output 200 by 100 keeps width 1000 and gets height
        // 500. That fits under 750, so the crop is 1000 by 500.
        if (outWidth > outHeight) {
            diffWidth = source.getWidth();
            diffHeight = (int) (diffWidth * (outHeight / (float) outWidth));
            if (diffHeight > source.getHeight()) {
                diffHeight = source.getHeight();
                diffWidth = (int) (diffHeight * (outWidth / (float) outHeight));
            }
        } else if (outWidth < outHeight) {
            diffHeight = source.getHeight();
            diffWidth = (int) (diffHeight * (outWidth / (float) outHeight));
            if (diffWidth > source.getWidth()) {
                diffWidth = source.getWidth();
                diffHeight = (int) (diffWidth * (outHeight / (float) outWidth));
            }
        } else {
            // Square output uses the shorter source side for both sides.
            diffWidth = Math.min(source.getWidth(), source.getHeight());
            diffHeight = diffWidth;
        }
        finalWidth = diffWidth;
        finalHeight = diffHeight;
        // Radius is given in output pixels and is rescaled to crop pixels. For radius 10, crop
        // height 500 and outHeight 100, it becomes 50. The field keeps the radius given.
        float radius = this.radius * ((float) finalHeight / (float) outHeight);

        // The pooled bitmap has the crop size, and a new one is made only when the pool has none.
        Bitmap outBitmap = mBitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Offsets centre the crop on the source. In the 1000 by 750 example, dx is 0 and dy is
        // 125, so the shader is shifted up 125 pixels.
        int dx = (source.getWidth() - finalWidth) / 2;
        int dy = (source.getHeight() - finalHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // The rounded rectangle covers the whole output, and the shader fills it with the cropped
        // source pixels.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        //左上角不平滑处理
        if (exceptLeftTop) {
            // A radius-sized square drawn with the same shader fills back the area rounding cut
            // off, leaving this corner square. The other three blocks do the same for their
            // corners.
            canvas.drawRect(0, 0, radius, radius, paint);
        }

        //右上角不平滑处理
        if (exceptRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        //右下角不平滑处理
        if (exceptRightBotoom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        //左下角不平滑处理
        if (exceptLeftBottom) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        // The bitmap is wrapped with the pool it may have come from.
        return BitmapResource.obtain(outBitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // The id is the class name alone, with no radius or corner flags in it.
        return getClass().getName();
    }

    /**
     * 图片容量处理
     *
     * @param image
     * @return
     */
    public Bitmap resizeBitmap(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scale;
        float largest;
        // When sides are equal the width is used, which is the same value.
        if (height > width) {
            largest = height;
        } else {
            largest = width;
        }
        // Example: a 2000 by 1500 image gets scale 0.5 and becomes 1000 by 750. A 900 by 600 image
        // is returned unchanged.
        if (largest > SIZE_LIMIT) {
            scale = SIZE_LIMIT / largest;
        } else {
            // Zero marks that no resize is needed, and the check below returns the original
            // bitmap.
            scale = 0;
        }
        if (scale > 0) {
            Bitmap bitmap = Bitmap.createScaledBitmap(image,
                    (int) (width * scale), (int) (height * scale), true);
            return bitmap;
        }
        return image;
    }
}
