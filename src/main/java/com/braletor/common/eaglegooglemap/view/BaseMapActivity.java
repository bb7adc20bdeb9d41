/*
 * The activity is registered as the delegate's listener before initInActivity runs, so the
 * delegate has its listener from the start of initialization.
 */
package com.braletor.common.eaglegooglemap.view;

import android.os.Bundle;

import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;

public abstract class BaseMapActivity extends BaseMapHelperActivity {
	private IMapDelegate mGoogleMapDelegate;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mGoogleMapDelegate = createMapDelegate();
		mGoogleMapDelegate.setOnMapOperationListener(this);
		mGoogleMapDelegate.initInActivity(this);
	}

	public IMapDelegate getMapDelegate() {
		return mGoogleMapDelegate;
	}

	public abstract IMapDelegate createMapDelegate();
}
