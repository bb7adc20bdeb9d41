/*
 * Throws PlatformNotSupportedException unless the linked ZoomSDK reports exactly the version
 * string "7.0.14". Any other version, older or newer, is rejected, and the message names both
 * values.
 */
package ixrerex.auth;

import com.facetec.zoom.sdk.ZoomSDK;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;

public class ZoomVersionCheck {
    public static void checkVersion() throws PlatformNotSupportedException {
        if (!"7.0.14".equals(ZoomSDK.version())) {
            throw new PlatformNotSupportedException(String.format("Facetec Zoom version mismatch. Found %s, Required %s", ZoomSDK.version(), "7.0.14"));
        }
    }
}
