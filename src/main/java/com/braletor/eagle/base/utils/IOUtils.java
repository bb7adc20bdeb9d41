package com.braletor.eagle.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and folder helpers. The read methods consume the stream to its end and close it.
 */
public class IOUtils {

    /**
     * Creates folder and its missing parents; throws when it does not exist afterwards.
     */
    public static void createFolder(File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new IOException("cannot create folder " + folder);
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The whole stream decoded as UTF-8.
     */
    public static String toString(InputStream in) throws IOException {
        return new String(toByteArray(in), "UTF-8");
    }
}
