package com.braletor.eagle.base.model.moduleconfig;

import com.braletor.eagle.base.model.appconfig.WebappBean;

/**
 * A module's web part, with the same shape as the app's "webapp": env, dev and product URLs.
 */
public class WebmoduleBean extends WebappBean {
}
