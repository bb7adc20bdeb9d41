package com.facetec.zoom.sdk;

/** Stand-in for the face-scan library's ZoomRetryReason (com.facetec.zoom.sdk, not served): why a face scan must be repeated. */
public enum ZoomRetryReason {
    GENERIC, FACE_ANGLE, BAD_LIGHTING, BAD_LIGHTING_FAILURE_TO_ACQUIRE, NOT_AVAILABLE
}
