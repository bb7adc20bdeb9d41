/*
 * Lets an implementer be told which WebModule is currently selected.
 */
package com.braletor.eagle.base.web;

import com.braletor.eagle.base.module.WebModule;

public interface BackHandledInterface {
    public abstract void setSelectedFragment(WebModule selectedFragment);
}
