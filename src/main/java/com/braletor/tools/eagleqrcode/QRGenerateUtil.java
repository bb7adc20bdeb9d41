/*
 * Builds a QR code bitmap on a background thread and returns it through a QRCallback. createQRCode
 * constructs an instance holding the inputs, and the constructor starts an inner AsyncTask at
 * once. doInBackground reads those fields to choose an optional centre icon and encode the code.
 * onPostExecute then reports success or failure on the main thread. The instance has no other use
 * after construction.
 */
package com.braletor.tools.eagleqrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.net.URLDecoder;

/**
 * @Description: 二维码生成工具类
 */
public class QRGenerateUtil {
    private String mIconUrl;
    //默认图标
    private int mDrawableId;
    private String mCode;
    private String mColor;
    private QRCallback mQrCallback;

    private QRGenerateUtil(String iconUrl, int drawableId, String code, String color, QRCallback qrCallback) {
        mIconUrl = iconUrl;
        mDrawableId = drawableId;
        mCode = code;
        // A null or empty colour falls back to black, so Color.parseColor always gets a string.
        if (TextUtils.isEmpty(color)) {
            mColor = "#000000";
        } else {
            mColor = color;
        }

        mQrCallback = qrCallback;
        // The task starts as soon as the object exists, and the inner task reads this instance's
        // fields.
        new MyAsyncTask().execute();
    }

    /**
     * The caller gets nothing back; the bitmap arrives only through qrCallback.
     */
    public static void createQRCode(String iconUrl, int drawableId, String code, String color, QRCallback qrCallback) {
        new QRGenerateUtil(iconUrl, drawableId, code, color, qrCallback);
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap copy = null;
            // Icon choice goes in this order: a non-empty URL, then a non-zero resource id, else a
            // plain code with no icon. For example, a null iconUrl with the launcher id set takes
            // the resource branch.
            if (!TextUtils.isEmpty(mIconUrl)) {
                // The URL is percent-decoded before the remote bitmap is fetched.
                Bitmap drawable = MediaHelper.getBitmapFromRemoteUrl(URLDecoder.decode(mIconUrl));
                // The side length is 180dp in pixels, so 540px on a screen with density 3.
                copy = QRCodeEncoder.syncEncodeQRCode(mCode,
                        ScreenUtil.dip2px(BaseApplication.getDefault(), 180),
                        Color.parseColor(mColor),
                        drawable);
            } else if (mDrawableId != 0) {
                Bitmap drawable = BitmapFactory.decodeResource(BaseApplication.getDefault().getResources(), mDrawableId);
                copy = QRCodeEncoder.syncEncodeQRCode(mCode,
                        ScreenUtil.dip2px(BaseApplication.getDefault(), 180),
                        Color.parseColor(mColor),
                        drawable);
            } else {
                // This call passes no colour, so mColor is not used in this branch.
                copy = QRCodeEncoder.syncEncodeQRCode(mCode, ScreenUtil.dip2px(BaseApplication.getDefault(), 180));
            }

            return copy;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            //生成二维码
            if (null != mQrCallback) {
                if (null != bitmap) {
                    mQrCallback.onQRSuccess(bitmap);
                } else {
                    mQrCallback.onQRFail();
                }
            }
        }
    }

}
