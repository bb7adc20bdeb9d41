package com.braletor.eagle.base.module;

import android.os.Bundle;

import com.braletor.eagle.base.core.BaseModule;

/**
 * A page module built from native views. ARouter returns it for a module route; it is shown in a
 * tab, a menu page or ModuleContainer. Setup runs findViews, initData (with the module's
 * arguments) and initListener in that order; refreshes go to refreshModule.
 */
public abstract class NativeModule extends BaseModule {

    @Override
    public void prepareFragment() {
        findViews();
        initData(getIntentData());
        initListener();
    }

    @Override
    public void refreshFragment() {
        refreshModule();
    }

    @Override
    public void refreshFragment(Bundle paramsBundle) {
        refreshModule();
    }

    protected abstract void findViews();

    protected abstract void initData(Bundle bundle);

    protected abstract void initListener();

    public abstract void refreshModule();
}
