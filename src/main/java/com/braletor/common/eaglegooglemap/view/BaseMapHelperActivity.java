/*
 * Forwards results for REQUEST_CHECK_SETTINGS to every fragment in the support FragmentManager.
 * BaseMapFragment can then react even when the host activity receives the result. Other request
 * codes are handled only by the base activity.
 */
package com.braletor.common.eaglegooglemap.view;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.braletor.common.eaglegooglemap.MapConstants;
import com.braletor.common.eaglegooglemap.view.listeners.OnMapOperationListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;

import java.util.List;

public abstract class BaseMapHelperActivity extends BaseActivity implements OnMapOperationListener {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MapConstants.REQUEST_CHECK_SETTINGS) {
			L.e("test", "BaseMapHelperActivity onActivityResult:" + requestCode);
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			for (Fragment f : fragments) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
  
  
}
