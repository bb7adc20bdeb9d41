package com.braletor.eagle.base.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.core.Constants;

/**
 * Shows one module (NativeModule or WebModule) below the header bar, filling the screen. The
 * module's route comes in the extra Constants.BundleKey.ROUTER_PATH; all extras are added to the
 * module's arguments, and "hideActionBar" hides the header bar. Without a route that leads to a
 * module the activity closes.
 */
@Route(path = "/eaglebase/module/modulecontainer")
public class ModuleContainer extends BaseActivity {

    private BaseFragment mModule;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_module_container;
    }

    @Override
    public void prepareActivity() {
        Bundle extras = getIntentData();
        if (extras == null) {
            extras = new Bundle();
        }
        if (extras.getBoolean("hideActionBar")) {
            hideActionBar();
        }
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.module_container);
        if (restored instanceof BaseFragment) {
            mModule = (BaseFragment) restored;
            return;
        }
        String route = extras.getString(Constants.BundleKey.ROUTER_PATH);
        if (!TextUtils.isEmpty(route)) {
            mModule = ActivityStack.getInstance().findModuleWithRouterPath(this, route);
        }
        if (mModule == null) {
            Log.w(TAG, "no module for route " + route);
            finish();
            return;
        }
        Bundle args = mModule.getArguments();
        if (args == null) {
            mModule.setArguments(new Bundle(extras));
        } else {
            args.putAll(extras);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.module_container, mModule).commit();
    }

    /**
     * The module handles back first; a web module then steps back in its page history.
     */
    @Override
    public void onBackPressed() {
        if (mModule != null) {
            if (mModule.onBackPressed()) {
                return;
            }
            if (mModule instanceof WebModule && ((WebModule) mModule).getComponent() != null) {
                ((WebModule) mModule).goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Results of requests started from this activity (ActivityStack.navigateTo does so) go on to
     * the module.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mModule != null && (requestCode & 0xffff0000) == 0) {
            mModule.onActivityResult(requestCode, resultCode, data);
        }
    }
}
