/*
 * Supplies empty implementations of every map callback, so a subclass overrides only the ones it
 * needs; the marker click callback returns false unless overridden.
 */
package com.braletor.common.eaglegooglemap.view.listeners;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;

public class MapOperationListenerWrapper implements OnMapOperationListener {
    @Override
    public void onMapReady(IMapDelegate delegate) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onGetCurrentLocation(Location currentLocation) {

    }
}
