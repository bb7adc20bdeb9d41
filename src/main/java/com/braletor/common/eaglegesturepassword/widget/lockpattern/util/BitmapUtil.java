/*
 * Scales a bitmap by one factor on both axes so that it covers the requested size, then crops it
 * to exactly that size from the top-left corner.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理类
 */
public class BitmapUtil {
    /**
     * 调整图片大小
     * @param newWidth 宽
     * @param newHeight 高
     * @param lockBitmap 图片
     * @return 调整后的图片
     */
    public static Bitmap resizeBitmap(int newWidth, int newHeight, Bitmap lockBitmap) {
        // 缩放图片的宽高比
        float scaleW = (float) newWidth / (float) lockBitmap.getWidth();
        float scaleH = (float) newHeight / (float) lockBitmap.getHeight();

        // The six branches below always pick the larger of the two ratios, so neither side ends up
        // short; for example, 200x100 into 100x100 gives ratios of 0.5 and 1.0, so 1.0 is used.
        float scaleWH = 1;
        if (scaleW >= scaleH && scaleH >= 1) { // 1 拉伸W以适应高度 缩放后的宽度仍然大于传入的宽度
            scaleWH = scaleW;
        } else if (scaleW >= scaleH && scaleW < 1) { // 2 缩小W缩小以适应高度 但是缩放后的宽度仍然大于传入的宽度
            scaleWH = scaleW;
        } else if (scaleW >= 1 && scaleH < 1){ // 3 拉伸W以适应高度
            scaleWH = scaleW;
        }

        // 4 拉伸H以适应宽度
        if (scaleH > scaleW && scaleW >= 1) {
            scaleWH = scaleH;
        } else if (scaleH > scaleW && scaleH < 1) { // 5 缩小H缩小以适应宽度
            scaleWH = scaleH;
        } else if (scaleW < 1 && scaleH >= 1) { // 6 拉伸H以适应宽度
            scaleWH = scaleH;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWH, scaleWH);
        Bitmap newbmp = Bitmap.createBitmap(lockBitmap, 0, 0, lockBitmap.getWidth(), lockBitmap.getHeight(), matrix, true);
        // Keeps the top-left newWidth by newHeight area; any overhang on the right or bottom is
        // dropped.
        return Bitmap.createBitmap(newbmp, 0, 0, newWidth, newHeight);
    }

}
