/*
 * Exercises BaseMapFragment in two ways: one instance is created in code and placed into
 * map_container, and another is declared in the layout and set up with its own listener. The
 * code-made fragment is driven by this activity's own location callback, which centres it and
 * draws a marker and a white circle. The layout fragment's listener centres, marks and circles in
 * green and blue, and zooms to 8 on a marker click.
 */
package com.braletor.common.eaglegooglemap;

import android.graphics.Color;
import android.location.Location;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.BaseMapHelperActivity;
import com.braletor.common.eaglegooglemap.view.MapSelector;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;
import com.braletor.common.eaglegooglemap.view.listeners.MapOperationListenerWrapper;
import com.braletor.eagle.base.utils.L;

public class TestMapActivity extends BaseMapHelperActivity {


    @Override
    public void onMapClick(LatLng latLng) {

    }

    BaseMapFragment mMapFragment;

    @Override
    public void prepareActivity() {
        showActionBar();
        setTitle("TestBaseMapFragment~~~");
        // The map type is passed as the enum ordinal, the same int form that createMapDelegate
        // takes.
        mMapFragment = BaseMapFragment.newInstance(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.map_container, mMapFragment);
        // commit() only schedules the transaction, so the fragment is not yet attached when this
        // method continues.
        ft.commit();

        mapFragment2 = (BaseMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        L.e(TAG, "find fragment is null?:" + (mapFragment2==null));
        if(mapFragment2 != null){
            // 选择地图
            mapFragment2.createMapDelegate(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal(), new MapOperationListenerWrapper() {

                @Override
                public void onGetCurrentLocation(Location loc) {
                    mapFragment2.getMapDelegate().moveMapCenterTo(loc, true);
                    mapFragment2.getMapDelegate().drawMarker(loc, BitmapDescriptorFactory.defaultMarker(180f));
                    mapFragment2.getMapDelegate().drawCircle(loc, 2000, Color.GREEN, Color.BLUE);
                }

                @Override
                public boolean onMarkerClick(Marker marker) {
                    mapFragment2.getMapDelegate().zoom(8);
                    // Returning true consumes the click after zooming.
                    return true;
                }

                @Override
                public void onMapReady(IMapDelegate mapDelegate) {

                }
            });
            mapFragment2.initMapView();
        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_test_map;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding() {
       return null;
    }

    @Override
    public void onMapReady(IMapDelegate mapDelegate) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Assigned in prepareActivity and read inside the listener's callbacks.
     */
    BaseMapFragment mapFragment2;

    @Override
    public void onGetCurrentLocation(Location loc) {
        // Skips the work if prepareActivity has not yet created the code-made fragment.
        if(mMapFragment == null)return;
        mMapFragment.getMapDelegate().moveMapCenterTo(loc, true);
        // Passes a null descriptor here, unlike the default-colour marker in the layout fragment's
        // listener.
        mMapFragment.getMapDelegate().drawMarker(loc, null);
        mMapFragment.getMapDelegate().drawCircle(loc, 3000, Color.WHITE, Color.WHITE);

        Location testLoc =new Location("test");
        testLoc.setLatitude(31.231611);
        testLoc.setLongitude(121.340885);
    }
}
