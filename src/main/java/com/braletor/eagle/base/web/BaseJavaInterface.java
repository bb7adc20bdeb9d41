/*
 * Base for bridge objects: holds a WebViewComponent set through updateComponent and hands out its
 * IBridgeInvoke, or null before any component is set.
 */
package com.braletor.eagle.base.web;

import com.braletor.eagle.base.component.WebViewComponent;

public abstract class BaseJavaInterface {

    WebViewComponent mComponent;

    public IBridgeInvoke getInvokeJS() {
        if (mComponent != null) return mComponent.getInvokeJS();
        return null;
    }

    public void updateComponent(WebViewComponent component) {
        mComponent = component;
    }
}
