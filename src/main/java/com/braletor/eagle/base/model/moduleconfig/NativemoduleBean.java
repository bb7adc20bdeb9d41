package com.braletor.eagle.base.model.moduleconfig;

import com.braletor.eagle.base.model.appconfig.NativeappBean;

/**
 * A module's native part, with the same shape as the app's "nativeapp": type, urls and extra.
 */
public class NativemoduleBean extends NativeappBean {
}
