/*
 * Adapts the Google Maps SDK and Android location services to IMapDelegate for a host activity or
 * fragment. An init method finds or adds a SupportMapFragment, asks it for the map asynchronously,
 * and obtains the platform LocationManager and the fused location client. onMapReady stores the
 * map, installs click handlers that forward to OnMapOperationListener, and then notifies that
 * listener, so the listener must be set before the map becomes ready. Map operations run against
 * mMap once it is set. getCurrentLocation picks a location source, and the mCurrentLocationFound
 * flag limits the listener to one onGetCurrentLocation per request; destroy stops platform updates
 * and pending handler posts.
 */
package com.braletor.common.eaglegooglemap.view.delegates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.braletor.common.eaglegooglemap.MapConstants;
import com.braletor.common.eaglegooglemap.R;
import com.braletor.common.eaglegooglemap.mapdirections.DirectionsHelper;
import com.braletor.common.eaglegooglemap.view.BaseMapActivity;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.listeners.OnMapOperationListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

public class GoogleMapDelegate implements IMapDelegate, OnMapReadyCallback {

    /**
     * Passed to LocationManager.requestLocationUpdates as the minimum distance in metres between
     * updates.
     */
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
    /**
     * Passed as the minimum time in milliseconds between platform location updates.
     */
    public static final int LOCATION_UPDATE_MIN_TIME = 5000;

    private final String TAG = getClass().getSimpleName();

    private GoogleMap mMap;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the delegate; it
     * is used to show direction-failure toasts, and destroy clears its pending posts.
     */
    Handler mHandler = new Handler();

    /**
     * Activity used for permission checks, lifecycle-scoped task listeners, settings resolution
     * dialogs and starting the navigation intent.
     */
    private Activity mContext;
    LocationManager mLocationManager;
    FusedLocationProviderClient mFusedLocationClient;

    private OnMapOperationListener mMapListener;

    @Override
    public void setOnMapOperationListener(OnMapOperationListener listener) {
        this.mMapListener = listener;
    }

    @Override
    public void initInActivity(BaseMapActivity activity) {
        this.mContext = activity;
        // Expects the activity layout to hold a SupportMapFragment with id R.id.map; if there is
        // none, the cast yields null and getMapAsync cannot be called.
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    @Override
    public void initInFragment(BaseMapFragment fragment) {
        mContext = fragment.getActivity();
        // Looking up by tag reuses a map fragment that already exists in the child fragment
        // manager, so a re-created host does not add a second one; both branches register this
        // delegate for onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("googleMapFrag");
        if (mapFragment == null) {
            L.e(TAG, "add new SupportMapFragment !!");
            mapFragment =  SupportMapFragment.newInstance();
            fragment.getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mapFragment, "googleMapFrag")
                    .commit();
            mapFragment.getMapAsync(this);
        }else{
            L.e(TAG, "found existing FragmentA, no need to add it again !!");
            mapFragment.getMapAsync(this);
        }

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    @Override
    public Object getMap() {
        // Null until onMapReady runs; callers must cast the result to GoogleMap.
        return mMap;
    }

    @Override
    public boolean isMapReady() {
        return mMap != null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        L.e(TAG, "GoogleMap Delegate onMapReady");
        this.mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                L.e(TAG, "onMapClick:" + latLng);

                if(mMapListener!=null){
                    mMapListener.onMapClick(latLng);
                }
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng markerLocation = marker.getPosition();

                L.e(TAG, "onMarkerClick title:" + marker.getTitle() + "-->position" + String.format("markerLocation(%f, %f)", markerLocation.latitude, markerLocation.longitude));
                // Recentres on the tapped marker, then returns the listener's answer; returning
                // false lets the map also apply its default marker behaviour.
                mMap.animateCamera(CameraUpdateFactory.newLatLng(markerLocation));

                if (mMapListener != null) {
                    return mMapListener.onMarkerClick(marker);
                }

                return false;
            }
        });

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                L.e(TAG, "onMyLocationClick11111111111111111");
                getCurrentLocation();

                // Returning false lets the map also perform its default move to the user's
                // location after the fix request above.
                return false;
            }
        });

        // Notified last, so the listener already sees isMapReady() true and the click handlers
        // installed.
        if (mMapListener != null) {
            mMapListener.onMapReady(this);
        }
    }


    @Override
    public void updateMapConfig(boolean enable) {
        if (mMap == null) {
            return;
        }
        // setMyLocationEnabled throws SecurityException without a location permission; the
        // exception is only logged, and the button setting on the next line is skipped.
        try {
            mMap.setMyLocationEnabled(enable);
            mMap.getUiSettings().setMyLocationButtonEnabled(enable);

        } catch (SecurityException e) {
            L.e(TAG, "Exception:  " + e.getMessage());
        }
    }

    /**
     * Zoom shared by moveMapCenterTo and zoom; stays 12 until zoom is called.
     */
    private int mZoomLevel = 12;

    @Override
    public void moveMapCenterTo(Location loc, boolean animate) {
        if (loc == null || mMap == null) {
            return;
        }

        LatLng sydney = new LatLng(loc.getLatitude(), loc.getLongitude());
        L.e(TAG, "moveMapCenterTo lat:" + sydney.latitude + "---lon" + sydney.longitude);
        // Both branches use the stored zoom, so after zoom(15) a later moveMapCenterTo centres at
        // level 15.
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, mZoomLevel));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, mZoomLevel));
        }

    }

    @Override
    public void zoom(int zoom) {
        if (mMap != null) {
            // Stored only while the map exists, so a zoom call before onMapReady is dropped; the
            // max/min range is only logged.
            mZoomLevel = zoom;
            L.e(TAG, String.format("zoom range(%f, %f)", mMap.getMaxZoomLevel(), mMap.getMinZoomLevel())
                    + "--target zoom:" + mZoomLevel);
            mMap.animateCamera(CameraUpdateFactory.zoomTo(mZoomLevel));
        }
    }

    /**
     * Set once a fix has been delivered; getCurrentLocation resets it, so each request reaches the
     * listener at most once.
     */
    boolean mCurrentLocationFound = false;

    @Override
    public void getCurrentLocation() {
        // mLocationManager is set only by the init methods, so one of them must run first.
        boolean GpsStatus = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NetworkStatus = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        mCurrentLocationFound = false;
        Location loc = null;
        // With both providers off, loc stays null, making the closing onGetCurrentLocation call a
        // no-op; any result arrives later through the fused client.
        if (!GpsStatus && !NetworkStatus) {
            L.e(TAG, "getCurrentLocation need GPS");
            getLastKnownLocation();
        } else {
            // Without a location permission no updates can be requested
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Returning here skips onGetCurrentLocation, so the listener gets nothing without
                // a permission.
                return;
            }
            if (NetworkStatus) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // GPS is handled second, so when both providers are on, loc is GPS's last known fix,
            // which may be null, rather than the network's.
            if (GpsStatus) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
                loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        // Delivers a cached fix at once; later listener callbacks are then suppressed by the flag.
        onGetCurrentLocation(loc);
    }

    private void getLastKnownLocation(){
        L.e(TAG,"getLastKnownLocation");
        // Listeners registered with an Activity are removed when it stops; a null last location
        // falls through to a settings check and live updates.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(mContext, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last known location can be null
                        L.e(TAG,"getLastKnownLocation onSuccess null?" + (location==null));

                        if (location != null) {
                            onGetCurrentLocation(location);
                        }else{
                            createLocationRequest();
                        }
                    }
                });
    }

    /**
     * Requests balanced-accuracy fixes every 10 s (no faster than 5 s) that expire 21 s after the
     * request, which leaves about two intervals. The settings check either starts fused updates on
     * success or, for a resolvable failure, shows a system dialog whose result goes to mContext's
     * onActivityResult under MapConstants.REQUEST_CHECK_SETTINGS.
     */
    protected void createLocationRequest() {
        L.e(TAG,"createLocationRequest");
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setExpirationDuration(21000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);



        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(mContext).checkLocationSettings(builder.build());

        task.addOnSuccessListener(mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                L.e(TAG, "createLocationRequest onSuccess");
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setExpirationDuration(21000);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                // Each result forwards its first location, but the flag lets only the first one
                // after a reset reach the listener.
                mFusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult != null && locationResult.getLocations() != null
                                && locationResult.getLocations().size()>0) {
                            // update to UI
                            onGetCurrentLocation(locationResult.getLocations().get(0));
                        }
                    }
                }, null);
            }
        });

        task.addOnFailureListener(mContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                L.e(TAG, "createLocationRequest onFailure:" + e.toString());
                // Other failures are only logged, and no location is delivered.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(mContext, MapConstants.REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }


    /**
     * Null fixes are ignored. The flag is set even without a listener, so a listener attached
     * later does not receive this fix.
     */
    private void onGetCurrentLocation(Location loc) {
        if (loc != null) {
            L.e(TAG, String.format("getCurrentLocation(%f, %f)", loc.getLatitude(), loc.getLongitude()));
            if (mMapListener != null && !mCurrentLocationFound) {
                mMapListener.onGetCurrentLocation(loc);
            }
            mCurrentLocationFound = true;
        }
    }

    /**
     * Registered with both platform providers. It unregisters itself after the first callback
     * whatever that callback held, and since removeUpdates takes the listener, this stops both
     * providers.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null && !mCurrentLocationFound) {
                L.e(TAG, "LocationListener " + String.format("%f, %f", loc.getLatitude(), loc.getLongitude()));
                if (mMapListener != null) {
                    mMapListener.onGetCurrentLocation(loc);
                }

                mCurrentLocationFound = true;
            } else {
                L.e(TAG, "LocationListener Location is null or already invoked:" + mCurrentLocationFound);
            }

            mLocationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };


    @Override
    public void drawMarker(Location loc, BitmapDescriptor icon) {
        if (mMap != null) {
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            L.e(TAG, "drawMarker lat:" + loc.getLatitude() + "  lon:" + loc.getLongitude());
            // The marker title is the fix's provider name, for example "gps".
            mMap.addMarker(new MarkerOptions().position(latLng).icon(icon).title(loc.getProvider()));
        }

    }

    @Override
    public void drawCircle(Location loc, int radiusMetes, int fillColor, int line) {
        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());

        // A fillColor or line of -1 selects the defaults: hue 122 at alpha 80 of 255 (about 31%
        // opaque) for the fill and opaque hue 0 for the outline. Because -1 is also the int value
        // of opaque white, passing Color.WHITE selects the default too.
        float[] fillHsv = {122F, 1F, 1F};
        int fillAlpha = 80;
        fillColor = fillColor == -1 ? Color.HSVToColor(fillAlpha, fillHsv) : fillColor;
        line = line == -1 ? Color.HSVToColor(255, new float[]{0F, 1F, 1F}) : line;

        // The radius is in metres, and clickable(true) lets circle clicks reach a map circle-click
        // handler.
        mMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(radiusMetes)
                .strokeWidth(4F)
                .strokeColor(line) //outline
                .fillColor(fillColor)
                .clickable(true));
    }

    @Override
    public void getDirections(Location source, Location target) {
        LatLng originPoint = new LatLng(source.getLatitude(), source.getLongitude());
        LatLng targetPoint = new LatLng(target.getLatitude(), target.getLongitude());

        // DirectionsHelper requests the route between the two points; on success the route
        // polyline is added to the map.
        DirectionsHelper helper = new DirectionsHelper(new DirectionsHelper.OnDirectionsListener() {
            @Override
            public void onGetDirectionRoute(PolylineOptions polylineOptions) {
                mMap.addPolyline(polylineOptions);
            }

            @Override
            public void onFail(final String msg) {
                // The failure message is posted through mHandler so the toast runs on the
                // handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.normal(msg);
                    }
                });
            }
        });

        helper.requestDirection(originPoint, targetPoint);
    }

    @Override
    public void clearMap() {
        if (mMap != null) {
            // Removes every marker, circle and polyline added through this delegate.
            mMap.clear();
        }
    }

    @Override
    public void navigateByMap(String lat, String lon, String address) {
        // A non-empty address is URI-encoded and used as the query; otherwise coordinates are
        // used, for example lat "1.5", lon "2.5" and an empty address give
        // "google.navigation:q=1.5,2.5".
        String pos = "q=" + (TextUtils.isEmpty(address) ? lat + "," + lon : Uri.encode(address));
        Uri gmmIntentUri = Uri.parse("google.navigation:" + pos);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        // resolveActivity returns null when no installed activity in the Google Maps package
        // handles the intent, and a toast is shown instead.
        if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(mapIntent);
        } else {
            ToastUtil.normal("Please install google map");
        }

    }

    /**
     * Not part of IMapDelegate, so the host must call it through the concrete type; it unregisters
     * the platform location listener and drops pending handler posts.
     */
    public void destroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
