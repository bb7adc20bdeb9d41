package com.braletor.eagle.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Camera, album and crop screens started for a result, plus image helpers.
 * <p>
 * The camera writes to {@link #getCameraPath()} and the crop screen to {@link #getCropPath()};
 * both files are deleted before the screen opens, so "file exists" means "a new image arrived".
 * The album result is the picked image's Uri in the result intent's data. The Bundle may hold
 * {@link Constants#DENIED_MSG} (shown when a permission is missing) and, for the crop, the
 * source path and sizes under the Constants.CROP_* keys.
 */
public class MediaHelper {

    private static final String TAG = "MediaHelper";
    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final String CAMERA_FILE = "eagle_camera.jpg";
    private static final String CROP_FILE = "eagle_crop.jpg";

    public static void openCamera(Activity activity, Bundle data, int requestCode) {
        if (checkPermissions(activity, data, requestCode, cameraPermissions())) {
            start(activity, null, cameraIntent(), requestCode);
        }
    }

    public static void openCamera(Fragment fragment, Bundle data, int requestCode) {
        if (checkPermissions(fragment, data, requestCode, cameraPermissions())) {
            start(null, fragment, cameraIntent(), requestCode);
        }
    }

    public static void openAlbum(Activity activity, Bundle data, int requestCode) {
        if (checkPermissions(activity, data, requestCode, albumPermissions())) {
            start(activity, null, albumIntent(), requestCode);
        }
    }

    public static void openAlbum(Fragment fragment, Bundle data, int requestCode) {
        if (checkPermissions(fragment, data, requestCode, albumPermissions())) {
            start(null, fragment, albumIntent(), requestCode);
        }
    }

    public static void openCrop(Activity activity, Bundle data, int requestCode) {
        Intent intent = cropIntent(data);
        if (intent != null) {
            start(activity, null, intent, requestCode);
        }
    }

    public static void openCrop(Fragment fragment, Bundle data, int requestCode) {
        Intent intent = cropIntent(data);
        if (intent != null) {
            start(null, fragment, intent, requestCode);
        }
    }

    /**
     * File path of the image behind uri: the path itself for file Uris, the MediaStore DATA
     * column for content Uris; when no column gives a readable file, the content is copied into
     * the cache dir and that copy's path is returned. Null when nothing can be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            L.e(TAG, "query " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    public static String getCameraPath() {
        return new File(mediaDir(), CAMERA_FILE).getAbsolutePath();
    }

    public static String getCropPath() {
        return new File(mediaDir(), CROP_FILE).getAbsolutePath();
    }

    /**
     * JPEG (quality 100) bytes of bitmap as Base64 without line breaks; null for a null bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Downloads and decodes an image. Blocking: call it off the main thread. Null on failure.
     */
    public static Bitmap getBitmapFromRemoteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            L.e(TAG, "getBitmapFromRemoteUrl " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static File mediaDir() {
        Context context = BaseApplication.getDefault();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * Content Uri of file through the app's FileProvider (authority: package + ".fileprovider"), as
     * Android 7.0+ lets no file Uri leave the app.
     */
    private static Uri contentUri(File file) {
        Context context = BaseApplication.getDefault();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String[] cameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    private static String[] albumPermissions() {
        // From Android 13 on, the picker needs no storage permission (and READ_EXTERNAL_STORAGE
        // is never granted to apps targeting 33+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[0];
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static Intent cameraIntent() {
        File file = new File(getCameraPath());
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * Null when the Bundle names no source image.
     */
    private static Intent cropIntent(Bundle data) {
        String source = data == null ? null : data.getString(Constants.CROP_PATH);
        if (TextUtils.isEmpty(source)) {
            L.e(TAG, "openCrop: no " + Constants.CROP_PATH);
            return null;
        }
        File out = new File(getCropPath());
        if (out.exists()) {
            out.delete();
        }
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(contentUri(new File(source)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", data.getInt(Constants.CROP_ASPECT_X, 1));
        intent.putExtra("aspectY", data.getInt(Constants.CROP_ASPECT_Y, 1));
        intent.putExtra("outputX", data.getInt(Constants.CROP_OUT_X, 320));
        intent.putExtra("outputY", data.getInt(Constants.CROP_OUT_Y, 320));
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        Uri output = contentUri(out);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags reach the data and the clip's Uris, not extras: the output goes in the clip too.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            L.e(TAG, "no app for " + intent.getAction());
        }
    }

    private static boolean checkPermissions(Activity activity, Bundle data, int requestCode, final String[] permissions) {
        if (permissions.length == 0) {
            return true;
        }
        final String msg = deniedMsg(data);
        return PermissionUtil.checkPermissions(activity, requestCode, new PermissionDeniedMsg() {
            @Override
            public String setDenieDialog() {
                return msg;
            }
        }, permissions);
    }

    private static boolean checkPermissions(Fragment fragment, Bundle data, int requestCode, String[] permissions) {
        if (permissions.length == 0 || EasyPermissions.hasPermissions(fragment.requireContext(), permissions)) {
            return true;
        }
        EasyPermissions.requestPermissions(fragment, deniedMsg(data), requestCode, permissions);
        return false;
    }

    private static String deniedMsg(Bundle data) {
        String msg = data == null ? null : data.getString(Constants.DENIED_MSG);
        return msg == null ? "" : msg;
    }

    private static String copyToCache(Context context, Uri uri) {
        File out = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode()));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            byte[] bytes;
            try {
                bytes = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            L.e(TAG, "copy " + uri + " failed: " + e);
            return null;
        }
    }
}
