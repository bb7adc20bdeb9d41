package com.braletor.blockchains.bclwallet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Shrinks bitmaps by re-encoding them as JPEG and reading only the encoded size. It then decodes
 * again with an integer subsample factor chosen from the longer side against a target width or
 * height. zipPic then lowers JPEG quality until the data is about 100 KB, while
 * zipPicWithoutCompress returns the subsampled bitmap as is.
 */
public class ZipUtil {


    public static Bitmap zipPic(Bitmap bitmap, float width, float height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] ary = out.toByteArray();
        BitmapFactory.decodeByteArray(ary, 0, ary.length, opts);

        // Must be cleared before the second decode, or that decode would again return no bitmap.
        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;

        int sampleSize = 1;

        // Only the longer side is tested; a square image is tested by its width. Width 4000 into
        // 1000 gives 4. The decoder may round this down to a power of two.
        if (w >= h && w > width) {
            sampleSize = (int) (opts.outWidth / width);
        } else if (w < h && h > height) {
            sampleSize = (int) (opts.outHeight / height);
        }

        // A negative target makes the factor negative; this keeps the factor at least 1.
        if (sampleSize <= 0)
            sampleSize = 1;

        opts.inSampleSize = sampleSize;

        bitmap = BitmapFactory.decodeByteArray(ary, 0, ary.length, opts);
        return compressImage(bitmap);
    }

    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // 逐步降低质量，直到不超过 100KB
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the final bytes yields a new Bitmap at the reduced quality.
        image = BitmapFactory.decodeStream(isBm, null, null);
        return image;
    }

    public static Bitmap zipPicWithoutCompress(Bitmap bitmap, float width, float height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] ary = out.toByteArray();
        BitmapFactory.decodeByteArray(ary, 0, ary.length, opts);

        opts.inJustDecodeBounds = false;
        int w = opts.outWidth;
        int h = opts.outHeight;

        int sampleSize = 1;

        if (w >= h && w > width) {
            sampleSize = (int) (opts.outWidth / width);
        } else if (w < h && h > height) {
            sampleSize = (int) (opts.outHeight / height);
        }

        if (sampleSize <= 0)
            sampleSize = 1;

        opts.inSampleSize = sampleSize;

        bitmap = BitmapFactory.decodeByteArray(ary, 0, ary.length, opts);
        return bitmap;
    }
}
