/*
 * Declares the map contract a screen drives: set the operation listener, initialise from an
 * activity or fragment, then check readiness and issue camera, drawing, location, directions and
 * navigation calls. getMap returns Object, so callers cast it to the implementation's map type.
 */
package com.braletor.common.eaglegooglemap.view.delegates;

import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.braletor.common.eaglegooglemap.view.BaseMapActivity;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.listeners.OnMapOperationListener;

public interface IMapDelegate {
    /**
     * Interface fields are implicitly public static final, so this request code is shared by all
     * implementers.
     */
    static final int REQUEST_LOCATION = 7;

    void setOnMapOperationListener(OnMapOperationListener listener);

    void initInActivity(BaseMapActivity activity);

    void initInFragment(BaseMapFragment fragment);

    Object getMap();

    boolean isMapReady();

    void updateMapConfig(boolean enable);

    void moveMapCenterTo(Location loc, boolean animate);

    void zoom(int zoom);

    void getCurrentLocation();

    void drawMarker(Location loc, BitmapDescriptor icon);

    void drawCircle(Location loc, int radiusMetes, int fillColor, int line);

    void getDirections(Location source, Location target);

    void clearMap();

    void navigateByMap(String lat, String lon, String address);

}
