package com.facetec.zoom.sdk;

/** Stand-in for the face-scan library's ZoomDevicePartialLivenessResult (com.facetec.zoom.sdk, not served): the on-device liveness check. */
public enum ZoomDevicePartialLivenessResult {
    PARTIAL_LIVENESS_SUCCESS, PARTIAL_LIVENESS_FAIL
}
