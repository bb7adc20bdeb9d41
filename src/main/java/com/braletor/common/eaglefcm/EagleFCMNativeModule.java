/*
 * Registers a native module with ARouter under a fixed path; it supplies only a layout resource,
 * while its view, listener, data, refresh and register hooks are empty and it returns no data
 * binding.
 */
package com.braletor.common.eaglefcm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.module.NativeModule;

/**
 * ARouter looks this module up by this exact string, so renaming it breaks callers that use the
 * old path.
 */
@Route(path = "/eaglefcm/eaglefcmnativemodule")
public class EagleFCMNativeModule extends NativeModule {

    @Override
    protected void findViews() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public void refreshModule() {

    }

    @Override
    public int bindLayoutID() {
        // R resolves in this same package, so module_eaglefcm must exist among this module's
        // resources.
        return R.layout.module_eaglefcm;
    }

    @Override
    public void createRegister() {

    }

}
