package com.braletor.eagle.base.model.moduleconfig;

import com.braletor.eagle.base.model.BaseModel;

/**
 * Root of a feature module's config (e.g. assets config/bclwallet.json): nativemodule and/or
 * webmodule. A branch is null when not set.
 */
public class ModuleConfig extends BaseModel {
    private NativemoduleBean nativemodule;
    private WebmoduleBean webmodule;

    public NativemoduleBean getNativemodule() {
        return nativemodule;
    }

    public WebmoduleBean getWebmodule() {
        return webmodule;
    }

    public void setNativemodule(NativemoduleBean nativemodule) {
        this.nativemodule = nativemodule;
    }

    public void setWebmodule(WebmoduleBean webmodule) {
        this.webmodule = webmodule;
    }
}
