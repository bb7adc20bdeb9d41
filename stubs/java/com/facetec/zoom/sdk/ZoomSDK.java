package com.facetec.zoom.sdk;

/** Stand-in for the face-scan library's ZoomSDK (com.facetec.zoom.sdk 7.0.14, not served): its version and the key face maps are sealed with. */
public final class ZoomSDK {

    private static String facemapEncryptionKey;

    /** The version of the face-scan library this stands in for. */
    public static String version() {
        return "7.0.14";
    }

    public static void setFacemapEncryptionKey(String key) {
        facemapEncryptionKey = key;
    }
}
