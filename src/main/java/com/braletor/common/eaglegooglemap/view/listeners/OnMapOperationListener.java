/*
 * Declares four callbacks for map events: the map becoming ready with its delegate, a map tap, a
 * marker tap that returns a boolean, and a current location result.
 */
package com.braletor.common.eaglegooglemap.view.listeners;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;

public interface OnMapOperationListener {
    void onMapReady(IMapDelegate mapDelegate);
    void onMapClick(LatLng latLng);
    boolean onMarkerClick(Marker marker);
    void onGetCurrentLocation(Location currentLocation);
}
