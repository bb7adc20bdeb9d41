/*
 * Provides a router-registered module screen with two test buttons and an embedded map. One button
 * opens the map activity with a fixed target location, and the other starts TestMapActivity. In
 * findViews, the map fragment declared in the layout gets a Google map delegate and a listener
 * before initMapView is called. Once a current location arrives, the listener centres the map
 * there and draws a marker and a circle.
 */
package com.braletor.common.eaglegooglemap;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.MapSelector;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;
import com.braletor.common.eaglegooglemap.view.listeners.MapOperationListenerWrapper;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.L;

@Route(path = "/eaglegooglemap/eaglegooglemapnativemodule")
public class EagleGoogleMapNativeModule  extends NativeModule {

    /**
     * The NativeModule hooks below are left empty; this module does no registration, data loading,
     * listener setup or refresh work of its own.
     */
    @Override
    public void createRegister() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void refreshModule() {

    }

    @Override
    public int bindLayoutID() {
        return R.layout.module_eaglegooglemap;
    }

    @Override
    protected void findViews() {
        findView(R.id.google_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider name becomes the title of MapsActivity, which calls setTitle with
                // getProvider().
                Location loc = new Location("test");
                loc.setLatitude(31.230416);
                loc.setLongitude(121.473701);
                Bundle bundle = new Bundle();
                // The key "loc" matches MapConstants.KEY_TARGET_CENTER_LOC, which MapsActivity
                // reads as its target location.
                bundle.putParcelable("loc", loc);
                navigateTo(MapConstants.ROUTER_MAPACTIVITY, bundle);
            }
        });

        findView(R.id.test_map_loc_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TestMapActivity.class));
            }
        });

        // 绑定地图显示view
        final BaseMapFragment mapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        L.e(TAG, "find fragment is null?:" + (mapFragment==null));
        // If the layout has no such fragment, the map part of the module is skipped and only the
        // two buttons work.
        if(mapFragment != null){
            // 选择地图
            mapFragment.createMapDelegate(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal(), new MapOperationListenerWrapper() {

                @Override
                public void onMapReady(IMapDelegate mapDelegate) {
                    mapDelegate.updateMapConfig(true);
                }

                @Override
                public void onGetCurrentLocation(Location loc) {
                    // Uses the fragment's delegate rather than a parameter, because this callback
                    // receives only the location.
                    mapFragment.getMapDelegate().moveMapCenterTo(loc, true);
                    mapFragment.getMapDelegate().drawMarker(loc, BitmapDescriptorFactory.defaultMarker(180f));
                    mapFragment.getMapDelegate().drawCircle(loc, 2000, Color.GREEN, Color.BLUE);
                }

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false leaves the marker click unconsumed.
                    return false;
                }
            });
            // 地图画面创建
            mapFragment.initMapView();
        }
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // Returns null, so no binding object is created here.
        return null;
    }

}
