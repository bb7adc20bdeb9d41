package com.braletor.blockchains.bclwallet.util;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a picked picture's Uri: {@link CommonUtils#getPath}.
 */
public class GetPathFromUri {

    public static String getPath(Context context, Uri uri) {
        return CommonUtils.getPath(context, uri);
    }
}
