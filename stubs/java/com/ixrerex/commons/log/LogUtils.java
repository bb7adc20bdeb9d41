package com.ixrerex.commons.log;

/** Stand-in for the identity-verification vendor SDK's LogUtils (not obtainable): names the session's log folder. */
public class LogUtils {

    private static String sessionFolder = "";

    public static void init() {
        sessionFolder = "";
    }

    public static void setSesssionLogFolderName(String name) {
        sessionFolder = name;
    }

    public static String getSubFolder(String name) {
        return sessionFolder + "/" + name;
    }
}
