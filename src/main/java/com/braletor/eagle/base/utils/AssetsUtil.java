/*
 * Copies asset folders and files into the device filesystem and reads assets as bitmaps, text or
 * Gson-parsed objects. The folder copy recurses: any asset path whose listing is empty is treated
 * as a file and passed to the single-file copy, which reads the whole asset into memory and then
 * overwrites the target. The JSON readers all go through the string reader, which returns null if
 * the asset cannot be opened; the typed readers then return null for null or empty text. The
 * single-file copy rethrows failures unchanged, while the folder copy and the readers print the
 * stack trace.
 */
package com.braletor.eagle.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braletor.eagle.base.core.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * @Description assets工具类
 */
public class AssetsUtil {

    /**
     * @param context    上下文
     * @param destFolder 目标目录 绝对路径
     * @param srcFolder  assets目录的相对路径
     * @Description: 拷贝assets目录下的文件夹, 覆盖存在的文件
     */
    public static void copyAssetDirToFiles(Context context, String destFolder, String srcFolder) {
        try {
            // 在客户端创建的目录
            File outFile = new File(destFolder);
            // mkdir creates only the last path level, so the parent must already exist; the
            // recursion keeps this true by creating each folder before descending into it.
            if (!outFile.exists()) {
                outFile.mkdir();
            }
            // 将这个文件下所有的文件名存入一个字符串
            String file_list[] = context.getAssets().list(srcFolder);

            for (String file_name : file_list) {
                String file_path = srcFolder + "/" + file_name;
                // 下面这个list是判断当前遍历到底是文件还是文件夹
                String[] fileName = context.getAssets().list(file_path);
                // 如果是文件长度为0，如果是文件夹长度不为0
                int len = fileName.length;
                // An asset with no children is treated as a file, so this branch also receives any
                // path that lists as empty.
                if (len == 0) {
                    // 判断是文件的话就执行文件拷贝
                    String destFile = destFolder + File.separator + file_name;

                    // An IOException rethrown here is caught below, which ends the loop for this
                    // folder level only, and the parent level carries on; other throwables pass
                    // through unchanged.
                    copyAssetFileToFiles(context, destFile, file_path);
                } else {
                    // 如果是文件夹就继续遍历
                    String temp_destFolder = destFolder + File.separator + file_name;
                    String temp_srcFolder = srcFolder + "/" + file_name;
                    copyAssetDirToFiles(context, temp_destFolder, temp_srcFolder);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param destFile 目标文件 绝对路径
     * @param srcFile  assets目录的相对路径
     * @Description: 拷贝assets目录下的文件, 覆盖存在的文件
     */
    public static void copyAssetFileToFiles(Context context, String destFile, String srcFile) {
        InputStream is;
        try {
            is = context.getAssets().open(srcFile);
            // The value from available() is taken as the full asset size and fixes the buffer
            // length.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            int off = 0, n;
            while (off < size && (n = is.read(buffer, off, size - off)) > 0) off += n;
            is.close();

            // Write the entire asset to the public filesystem.
            File file = new File(destFile);
            // createNewFile just returns false when the file exists; the stream below truncates
            // it, so old content is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();

        } catch (Throwable e) {
            // T is inferred as RuntimeException, so checked exceptions escape without a throws
            // clause, and this statement never completes normally.
            throw sneakyThrow(e);
        }
    }

    /**
     * @param fileName 文件名
     * @Description: 获取bitmap
     */
    public static Bitmap getBitmapFromAssetsFile(String fileName) {
        Bitmap bitmap = null;
        // Uses the application-wide context rather than a caller-supplied one.
        AssetManager assetManager = BaseApplication.getDefault().getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            // decodeStream returns null when the data cannot be decoded, so callers get null on
            // both read and decode failure.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param clazz
     * @param context
     * @param fileName
     * @Description: 将assets目录下外的文本数据转为JavaBean
     */
    public static <T> T getData(Class<T> clazz, Context context, String fileName) {
        String json = getData(context, fileName);
        if (!TextUtils.isEmpty(json)) {
            json = json.toString();
            Gson gson = new Gson();
            T data = gson.fromJson(json, clazz);
            return data;
        }
        return null;
    }

    /**
     * @param json     未使用, 会被文件内容覆盖
     * @param context
     * @param fileName
     * @Description: 将assets目录下外的文本数据转为JavaBean List
     */
    public static <T> List<T> getData(String json, Context context, String fileName) {
        json = getData(context, fileName);
        if (!TextUtils.isEmpty(json)) {
            json = json.toString();
            Gson gson = new Gson();
            List<T> data = gson.fromJson(json, new TypeToken<List<T>>() {}.getType());
            return data;
        }
        return null;
    }

    /**
     * @param context  上下文
     * @param fileName assets目录的相对路径
     * @Description: 将assets目录下外的的资源文件先解释出来，重新拼接成一个文本<br/>
     * 这种而方式适用于 assets文件下的数据格式为Json字符串的数据资源
     */
    public static String getData(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String next = "";
            // readLine drops line terminators, so lines are joined with no separator between them.
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
            // A whitespace-only asset yields an empty string, which the typed readers treat like a
            // missing one.
            return sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
            sb.delete(0, sb.length());
        }
        return null;
    }

    // 原样抛出异常, 不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown without wrapping.
        throw (T) thrown;
    }
}
