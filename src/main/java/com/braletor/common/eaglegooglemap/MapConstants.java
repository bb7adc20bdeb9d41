/*
 * Holds the shared route, intent keys, a request code, two mutable flags and the default marker
 * for the map screens.
 */
package com.braletor.common.eaglegooglemap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapConstants {

    public static boolean GET_CURRENT_LOC = true;
    /**
     * This flag is public and non-final, so callers can switch move animation in MapsActivity on
     * or off at runtime.
     */
    public static boolean ANIMATE_WHEN_MOVE_MAP = true;

    public static final String ROUTER_MAPACTIVITY = "/eaglegooglemap/mapsactivity";
    public static final String KEY_TARGET_CENTER_LOC = "loc";
    public static final String KEY_TARGET_ADDRESS = "address";

    public static final int REQUEST_CHECK_SETTINGS = 5001;

    /**
     * 默认Marker，如果要设置使用资源图片，
     * 通过{@link #DEFAULT_MARKER_SOURCE_ID}值
     */
    private static BitmapDescriptor DEFAULT_MARKER ;
    public static int DEFAULT_MARKER_SOURCE_ID = 0;
    /**
     * Returns null until DEFAULT_MARKER_SOURCE_ID is set to a non-zero value; while it is
     * non-zero, a new descriptor is built from that resource on every call.
     */
    public static BitmapDescriptor getDefaultMarker(){
        if(DEFAULT_MARKER_SOURCE_ID != 0){
            DEFAULT_MARKER = BitmapDescriptorFactory.fromResource(DEFAULT_MARKER_SOURCE_ID);
        }
        return DEFAULT_MARKER;
    }

}
