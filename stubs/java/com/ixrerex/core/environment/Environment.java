package com.ixrerex.core.environment;

import android.content.Context;

import java.io.File;

/** Stand-in for the identity-verification vendor SDK's Environment (not obtainable): the SDK's data folder. No native library is loaded here. */
public class Environment {

    public static void loadAleLib() {
    }

    /** files/ixrerex in the app's storage, created on first use. */
    public static File getDataDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "ixrerex");
        dir.mkdirs();
        return dir;
    }
}
