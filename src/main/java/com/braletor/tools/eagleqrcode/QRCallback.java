/*
 * Callback for QR work: a bitmap on success, or a failure signal.
 */
package com.braletor.tools.eagleqrcode;

import android.graphics.Bitmap;

public interface QRCallback {
    void onQRSuccess(Bitmap bitmap);

    void onQRFail();
}
