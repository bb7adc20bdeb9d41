package com.ixrerex.commons.camera;

import android.graphics.Bitmap;

import com.ixrerex.commons.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the identity-verification vendor SDK's CameraUtils (not obtainable): saves a picture for this session (unencrypted here). */
public class CameraUtils {

    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality, String sessionKey) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.printStackTrace(e);
        }
    }
}
