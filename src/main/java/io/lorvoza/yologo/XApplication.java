package io.lorvoza.yologo;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.env.EnvManager;

public class XApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Order: base setup first, then the endpoint URLs, then the modules. All three URLs take
        // the same release value unless an environment was chosen.
        getUrlConfig().setBASE_URL(BuildConfig.BASE_URL);
        getUrlConfig().setBIZ_URL(BuildConfig.BIZ_URL);
        getUrlConfig().setMOBILE_URL(BuildConfig.MOBILE_URL);
        // An environment chosen in SwitchEnvActivity replaces them, also after a restart.
        if (EnvManager.getInstance().loadCurrentEnv(null) != null) {
            EnvManager.resolveEnv(null);
        }

        initModules();
    }

    private void initModules() {

        initModuleWithPackageName("com.braletor.blockchains.bclwallet");
        initModuleWithPackageName("com.braletor.tools.jumioandroid");
        initModuleWithPackageName("com.braletor.bclwalleticonfont");
        
    }
}
