/*
 * Decodes a QR code from a bitmap off the main thread and reports back on it. decode starts an
 * AsyncTask whose background step calls QRCodeDecoder.syncDecodeQRCode. onPostExecute then shows
 * the given error text as a toast when the result is null or empty, or passes the text to the
 * callback.
 */
package com.braletor.tools.eagleqrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.braletor.eagle.base.callbacks.IResultCallback;
import com.braletor.eagle.base.core.BaseApplication;

public class DecodeUtil {
    /**
     * 解析二维码图片
     *
     * @param bitmap
     * @param errorDecode 不能解析图是提示
     * @param callback
     */
    public static void decode(Activity activity, final Bitmap bitmap, final String errorDecode, final IResultCallback callback) {
        // Each call runs a new task; on current Android, execute() queues tasks on a serial
        // executor, so several decodes run one after another.
        new MyAsyncTask(activity, bitmap, errorDecode, callback).execute();

    }

    private static class MyAsyncTask extends AsyncTask<Void, Void, String> {

        private Bitmap mBitmap;
        private String mErrorTip;
        private IResultCallback mCallback;
        private Activity mActivity;

        public MyAsyncTask(Activity activity, Bitmap bitmap, String errorTip, IResultCallback callback) {
            mBitmap = bitmap;
            mErrorTip = errorTip;
            mCallback = callback;
            mActivity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            return QRCodeDecoder.syncDecodeQRCode(mBitmap);
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                // The toast uses the application context, so it does not depend on the calling
                // activity.
                Toast.makeText(BaseApplication.getDefault(), mErrorTip, Toast.LENGTH_SHORT).show();
            } else {
                // A null callback drops a successful result without notice.
                if (mCallback != null) {
                    mCallback.onResult(result);
                }
            }
        }
    }
}
