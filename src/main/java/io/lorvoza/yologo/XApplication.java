package io.lorvoza.yologo;

import com.braletor.eagle.base.core.BaseApplication;

public class XApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Order: base setup first, then the endpoint URLs, then the modules. All three URLs take
        // the same release value.
        getUrlConfig().setBASE_URL(BuildConfig.BASE_URL);
        getUrlConfig().setBIZ_URL(BuildConfig.BIZ_URL);
        getUrlConfig().setMOBILE_URL(BuildConfig.MOBILE_URL);

        initModules();
    }

    private void initModules() {

        initModuleWithPackageName("com.braletor.blockchains.bclwallet");
        initModuleWithPackageName("com.braletor.tools.jumioandroid");
        initModuleWithPackageName("com.braletor.bclwalleticonfont");
        
    }
}
