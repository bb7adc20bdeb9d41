/*
 * Shows a target location on a Google map, reached through the route in MapConstants.
 * prepareActivity reads the target location and address from the intent extras. When the map is
 * ready, it asks for location permission. On grant, it enables the map config, centres on the
 * target and draws the default marker; on denial, it disables the config and shows a hint dialog.
 * A button hands the target's coordinates and address to the delegate's navigateByMap.
 */
package com.braletor.common.eaglegooglemap;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braletor.common.eaglegooglemap.view.BaseMapActivity;
import com.braletor.common.eaglegooglemap.view.delegates.GoogleMapDelegate;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;
import com.braletor.eagle.base.permission.PermissionDenied;
import com.braletor.eagle.base.permission.PermissionDialog;
import com.braletor.eagle.base.permission.PermissionGranted;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.L;

@Route(path = MapConstants.ROUTER_MAPACTIVITY)
public class MapsActivity extends BaseMapActivity {

    /**
     * Holds the target from the extras; it stays null without extras or the "loc" key, in which
     * case the permission callback skips it and the button sends empty strings.
     */
    Location mTargetLoc;

    @Override
    public IMapDelegate createMapDelegate() {
        return new GoogleMapDelegate();
    }

    @Override
    public void onMapReady(IMapDelegate mapDelegate) {
        // The result arrives in the annotated methods below, matched by
        // IMapDelegate.REQUEST_LOCATION.
        PermissionManager.requestPermissions(this, IMapDelegate.REQUEST_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        findViewById(R.id.open_google_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the intent at click time, and may be null if the extra is absent.
                String address = getIntent().getStringExtra(MapConstants.KEY_TARGET_ADDRESS);
                getMapDelegate().navigateByMap(mTargetLoc == null ? "" : String.valueOf(mTargetLoc.getLatitude()),
                        mTargetLoc == null ? "" : String.valueOf(mTargetLoc.getLongitude()), address);
            }
        });

        TextView tvAddress = findViewById(R.id.loc_address);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the address view keeps its layout state and the title is not set.
        if(bundle == null){
            return;
        }
        mTargetLoc = bundle.getParcelable(MapConstants.KEY_TARGET_CENTER_LOC);
        String address = bundle.getString(MapConstants.KEY_TARGET_ADDRESS);
        if(!TextUtils.isEmpty(address)){
            tvAddress.setText(address);
        }else {
            tvAddress.setVisibility(View.GONE);
        }

        // The location's provider name is used as the title; the module screen sends "test".
        if(mTargetLoc != null)setTitle(mTargetLoc.getProvider());
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onGetCurrentLocation(Location loc) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_maps;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @PermissionGranted(requestCode = IMapDelegate.REQUEST_LOCATION)
    public void onLocationPermissionGranted(){
        L.e(TAG, "onLocationPermissionGranted");
        getMapDelegate().updateMapConfig(true);

        if(mTargetLoc != null){
            getMapDelegate().moveMapCenterTo(mTargetLoc, MapConstants.ANIMATE_WHEN_MOVE_MAP);
            // The marker comes from MapConstants and is null unless a resource id was set there.
            getMapDelegate().drawMarker(mTargetLoc, MapConstants.getDefaultMarker());
        }
    }

    @PermissionDenied(requestCode = IMapDelegate.REQUEST_LOCATION)
    public void onLocationPermissionDenied(){
        L.e(TAG, "onLocationPermissionDenied");
        getMapDelegate().updateMapConfig(false);
        new PermissionDialog(this, getString(R.string.location_permission_hint)).show();
    }

    @Override
    protected void onDestroy() {
        // The cast below holds only because createMapDelegate returns a GoogleMapDelegate; any
        // other delegate type would throw ClassCastException here.
        super.onDestroy();
        ((GoogleMapDelegate)getMapDelegate()).destroy();
    }
}
