/*
 * Hosts a map delegate inside a fragment and drives its location-permission flow. The delegate is
 * created on attach from the map type in the arguments when the host implements
 * OnMapOperationListener; otherwise the host must call createMapDelegate itself. initMapView
 * initializes the delegate once and requests location permission after a delay. The annotated
 * callbacks and onActivityResult then either fetch the current location or disable location in the
 * map config.
 */
package com.braletor.common.eaglegooglemap.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.braletor.common.eaglegooglemap.MapConstants;
import com.braletor.common.eaglegooglemap.R;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;
import com.braletor.common.eaglegooglemap.view.listeners.OnMapOperationListener;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.permission.PermissionDenied;
import com.braletor.eagle.base.permission.PermissionDialog;
import com.braletor.eagle.base.permission.PermissionGranted;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.L;

public class BaseMapFragment extends BaseFragment {

	IMapDelegate mMapDelegate;
	Handler mHandler = new Handler();
	/**
	 * Set by initMapView so that repeated prepareFragment calls initialize the delegate only once.
	 */
	boolean init = false;

	public static BaseMapFragment newInstance(int mapType) {
		BaseMapFragment fragment = new BaseMapFragment();
		Bundle args = new Bundle();
		args.putInt(MapSelector.KEY_MAP_TYPE, mapType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void refreshFragment() {
	}

	@Override
	public void prepareFragment() {
		initMapView();
	}

	@Override
	public int bindLayoutID() {
		return R.layout.fragment_base_map;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// On re-attach the existing delegate only gets the new host as its listener. getInt
		// returns 0 when the key is absent, which matches GOOGLE_MAP's ordinal.
		if (context instanceof OnMapOperationListener) {
			if (mMapDelegate != null) {
				mMapDelegate.setOnMapOperationListener((OnMapOperationListener) context);
			} else if (getArguments() != null) {
				int type = getArguments().getInt(MapSelector.KEY_MAP_TYPE);
				createMapDelegate(type, (OnMapOperationListener) context);
			}
		} else {
			L.e(TAG, context.toString()
					+ " is not an instance of  OnListFragmentInteractionListener,skip create mapDelegate,should create later!");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the delayed permission request if the fragment detaches within the 1500 ms, so it
		// never runs against a detached fragment.
		mHandler.removeCallbacksAndMessages(null);
		if (mMapDelegate != null)
			mMapDelegate.setOnMapOperationListener(null);
	}

	public IMapDelegate getMapDelegate() {
		return mMapDelegate;
	}

	/**
	 * Call at most once per fragment; a second call throws.
	 */
	public void createMapDelegate(int type, OnMapOperationListener listener) {
		if (mMapDelegate != null) {
			throw new IllegalArgumentException("MapDelegate already created!");
		}
		mMapDelegate = MapSelector.createMapDelegate(type);
		mMapDelegate.setOnMapOperationListener(listener);
	}

	public void initMapView() {
		// Without a delegate nothing is marked as initialized, so a later call can still succeed.
		if (mMapDelegate == null) {
			L.e(TAG, "mapDelegate is null,skip init");
			return;
		}
		if (init) {
			L.e(TAG, "already init ,skip invoke");
			return;
		}
		init = true;
		mMapDelegate.initInFragment(this);
    
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PermissionManager.requestPermissions(BaseMapFragment.this, IMapDelegate.REQUEST_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      }
    }, 1500);
	}

	@PermissionGranted(requestCode = IMapDelegate.REQUEST_LOCATION)
	public void onLocationPermissionGranted() {
		L.e(TAG, "onLocationPermissionGranted");
		// The location is fetched only when MapConstants.GET_CURRENT_LOC is true.
		if (MapConstants.GET_CURRENT_LOC) {
			mMapDelegate.getCurrentLocation();
		}
	}

	@PermissionDenied(requestCode = IMapDelegate.REQUEST_LOCATION)
	public void onLocationPermissionDenied() {
		L.e(TAG, "onLocationPermissionDenied");
		// Location is switched off in the map config before the dialog explains why the permission
		// is needed.
		mMapDelegate.updateMapConfig(false);
		PermissionDialog dialog = new PermissionDialog(getActivity(),
				getString(R.string.location_permission_hint));
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.e(TAG, "BaseFragment onActivityResult:" + requestCode);
		// This result is forwarded by BaseMapHelperActivity; only RESULT_OK triggers a new
		// location request.
		if (requestCode == MapConstants.REQUEST_CHECK_SETTINGS) {
			if (resultCode == Activity.RESULT_OK) {
				mMapDelegate.getCurrentLocation();
			}
		}
	}
}
