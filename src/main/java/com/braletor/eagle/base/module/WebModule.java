package com.braletor.eagle.base.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.component.WebViewComponent;
import com.braletor.eagle.base.core.BaseModule;

/**
 * A page module that shows a web page in a WebViewComponent, like EagleWebViewActivity does for a
 * whole activity. The component gets the module's arguments, the url from getWebUrl() and the
 * objects from getWebJavaInterfaces(). initData runs once the component is in place.
 */
public class WebModule extends BaseModule {

    private WebViewComponent mComponent;

    @Override
    public int bindLayoutID() {
        return R.layout.fragment_web_module;
    }

    @Override
    public void prepareFragment() {
        Bundle bundle = getIntentData() == null ? new Bundle() : new Bundle(getIntentData());
        String url = getWebUrl();
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        mComponent = (WebViewComponent) registerComponent(WebViewComponent.class, R.id.web_module_container, bundle);
        Object javaInterfaces = getWebJavaInterfaces();
        if (mComponent != null && javaInterfaces != null) {
            mComponent.setCustomerJavaInterfaces(javaInterfaces);
        }
    }

    @Override
    public void refreshFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The component is added by a transaction that has not run yet; initData waits for it.
        getView().post(() -> {
            if (!isAdded()) return;
            getFragmentManager().executePendingTransactions();
            initData(getIntentData());
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mComponent != null) {
            mComponent.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initData(Bundle bundle) {
    }

    /**
     * The page to load: the "url" argument by default.
     */
    public String getWebUrl() {
        Bundle bundle = getIntentData();
        return bundle == null ? null : bundle.getString("url");
    }

    /**
     * An extra object whose @JavaInterface4JS methods the page may call; none by default.
     */
    public Object getWebJavaInterfaces() {
        return null;
    }

    /**
     * Steps back in the page history; at its start the component closes the page (or exits in a
     * tab or menu host).
     */
    public void goBack() {
        if (mComponent != null) {
            mComponent.goBack();
        }
    }

    public WebView getWebView() {
        return mComponent == null ? null : mComponent.getWebView();
    }

    public WebViewComponent getComponent() {
        return mComponent;
    }

    /**
     * Sends a fetch result to the page's __fetchSuccess__ handler.
     */
    public void fetchSuccessCallback(String resp, String callbackId, Boolean isBase64) {
        if (mComponent != null && mComponent.getEagleBridge() != null) {
            mComponent.getInvokeJS().fetchSuccessCallback(resp, callbackId, isBase64);
        }
    }
}
