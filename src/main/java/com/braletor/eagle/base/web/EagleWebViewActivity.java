/*
 * Hosts a single WebViewComponent in its layout container and can be opened through an ARouter
 * path. Intent data becomes the component's argument bundle with isInternal forced to true. The
 * component is registered into the container, and activity results and the back key are forwarded
 * to it. Subclasses can supply extra JavaScript interfaces by overriding getWebJavaInterfaces.
 */
package com.braletor.eagle.base.web;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.databinding.ViewDataBinding;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.component.WebViewComponent;
import com.braletor.eagle.base.core.BaseActivity;

/**
 * EagleWebView实体
 *
 */
@Route(path = "/eaglebase/web/eaglewebview")
public class EagleWebViewActivity extends BaseActivity {

    private WebViewComponent component;
    /**
     * Filled in prepareActivity and handed to registerComponent in createRegister, so it must be
     * set before that call.
     */
    private Bundle bundle;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_eagle_webview_container;
    }

    @Override
    public void createRegister() {
        component = (WebViewComponent) registerComponent(WebViewComponent.class, R.id.iEagleWebViewContainer, bundle);
        // Returns null in this class, so no custom interfaces are installed unless a subclass
        // overrides getWebJavaInterfaces.
        Object socket = getWebJavaInterfaces();
        if (socket != null) {
            component.setCustomerJavaInterfaces(socket);
        }
    }

    public WebViewComponent getComponent() {
        return component;
    }

    public void goBack() {
        if (component != null)
            component.goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (component != null) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the component, and its return value is used as is; other keys
        // fall through to the default handling.
        if (component != null && keyCode == KeyEvent.KEYCODE_BACK) {
            return component.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public void prepareActivity() {
        bundle = getIntentData();
        if (bundle == null) bundle = new Bundle();
        // isInternal is always set to true, overriding any value the intent carried.
        bundle.putBoolean("isInternal", true);
    }

    public Object getWebJavaInterfaces() {
        return null;
    }
}
