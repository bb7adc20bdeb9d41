/*
 * Web page module, registered under the router path SHARE_KEY_MODULE, that loads the URL passed in
 * its intent bundle and exposes native helpers to the page's JavaScript. getWebJavaInterfaces
 * builds a CustomerJavaInterfaces and stores it on the application instead of returning it. Its
 * methods answer the page either through syncInvokeJsCallback, which serializes an HttpResult to
 * JSON and Base64 before calling fetchSuccessCallback, or through a callback object passed in by
 * the bridge. asyncInvokeJsCallback delivers a result later to a callback name stored by
 * registerJsCallback, and each registration is used once.
 */
package com.braletor.blockchains.bclwallet;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.module.WebModule;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.web.BaseJavaInterface;
import com.braletor.eagle.base.web.BridgeJavaInterfaces;
import com.braletor.eagle.base.web.bridge.annotation.JavaInterface4JS;
import com.braletor.eagle.base.web.bridge.annotation.Param;
import com.braletor.eagle.base.web.bridge.annotation.ParamCallback;
import com.braletor.tools.eagleqrcode.QRCallback;
import com.braletor.tools.eagleqrcode.QRGenerateUtil;

import gdut.bsx.share2.Share2;

import java.util.HashMap;
import java.util.Map;

@Route(path = BCLWalletConstants.ROUTER.SHARE_KEY_MODULE)
@Deprecated
public class ShareKeyWebModule extends WebModule {

    private Bundle mBundle;
    /**
     * Maps a callback id to its JS function name; entries are added by registerJsCallback and
     * removed after their first delivery.
     */
    private Map<String, String> mCallbackIdMap = new HashMap<>();

    @Override
    public void prepareFragment() {
        super.prepareFragment();
        L.e(ShareKeyWebModule.class.getSimpleName(), "prepareFragment");
        mBundle = getIntentData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.e(ShareKeyWebModule.class.getSimpleName(), "onDestroyView");
    }

    @Override
    public void createRegister() {
        super.createRegister();
    }

    /**
     * Only tints the WebView background, and does nothing when no WebView exists yet.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        WebView webView = getWebView();
        if (webView != null){
            webView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Returns null when the intent bundle is missing or its "url" entry is empty.
     */
    @Override
    public String getWebUrl() {
        Bundle bundle = getIntentData();
        if (bundle != null){
            String url = bundle.getString("url");
            L.e(ShareKeyWebModule.class.getSimpleName(), "CustomWebModule:" + url);
            if (!TextUtils.isEmpty(url)){
                return url;
            }
        }
        return null;
    }

    /**
     * Each call creates a new CustomerJavaInterfaces and stores it on the application, replacing
     * the previous one; the method itself always returns null.
     */
    @Override
    public Object getWebJavaInterfaces() {
        L.e(ShareKeyWebModule.class.getSimpleName(), "getWebJavaInterfaces");
        CustomerJavaInterfaces javaInterfaces = new CustomerJavaInterfaces();
        BaseApplication.getDefault().setCustomerJavaInterfaces(javaInterfaces);
        return null;
    }

    /**
     * @param callbackId 回调id
     * @param callbackName 回调js方法名
     */
    public void registerJsCallback(String callbackId, String callbackName){
        // An empty id or name is ignored; registering an id again overwrites its stored name.
        if (!TextUtils.isEmpty(callbackId) && !TextUtils.isEmpty(callbackName)){
            mCallbackIdMap.put(callbackId, callbackName);
        }
    }

    /**
     * 异步回调，callbackId为恒定标识，不需要动态传js端，只需传callbackId
     * @param callbackId
     * @param result
     */
    public void asyncInvokeJsCallback(String callbackId,HttpResult result){
        // Delivers only for registered ids, then removes the entry, so a second call with the same
        // id does nothing until it is registered again.
        if (TextUtils.isEmpty(callbackId)) return;
        if (mCallbackIdMap.containsKey(callbackId)){
            String callbackName = mCallbackIdMap.get(callbackId);
            syncInvokeJsCallback(callbackName, result);
            mCallbackIdMap.remove(callbackId);
        }
    }

    /**
     * 同步回调，callbackId的值需要动态传js端，每次回调需要重新传参
     * @param callbackName
     * @param result
     */
    public void syncInvokeJsCallback(String callbackName, HttpResult result){
        // Nothing is sent for an empty name or a null result. The JSON is Base64-encoded with
        // newlines stripped, because Base64.DEFAULT inserts line breaks every 76 characters; the
        // callback name is passed on as the callbackId with isBase64 true.
        if (TextUtils.isEmpty(callbackName) || result == null) return;
        String raw = new Gson().toJson(result);
        Log.e("JsCallback", callbackName+"-->invokeJsCallback raw json:"+raw);
        String b64 = Base64.encodeToString(raw.getBytes(), Base64.DEFAULT).replace("\n","");
        String callbackId = callbackName;
        Boolean isBase64 = true;
        fetchSuccessCallback(b64, callbackId, isBase64);
    }

    /**
     * @param responseData js返回的result
     * @param callbackId 回调id,可以是一个数字,也可以是一个方法名
     * @param isBase64 是否是base64的串
     */
    @Override
    public void fetchSuccessCallback(@Param("resp")String responseData, @Param(value = "callbackId") String callbackId, @Param(value = "isBase64") Boolean isBase64) {
        // The response is silently dropped when no component is attached.
        if (getComponent() != null){
            getComponent().getInvokeJS().fetchSuccessCallback(responseData, callbackId, isBase64);
        }
    }


    /**
     * Bridge methods for the page; each reaches the enclosing module through
     * ShareKeyWebModule.this for callbacks and the activity.
     */
    public class CustomerJavaInterfaces extends BaseJavaInterface {

        /**
         * Sends one of two fixed base URLs to the page's _initBaseUrl_ function, choosing by
         * whether the configured base URL contains "210"; nothing is sent when the configured URL
         * is empty.
         */
        private void repalceBaseUrl(){
            String base_URL = BaseApplication.getDefault().getUrlConfig().getBASE_URL();

            if (!StringUtil.isEmpty(base_URL)){
                String bURL = "";
                //api环境的区分
                if (base_URL.contains("210")){ //测试环境
                    bURL = "http://203.0.113.10:8008/iot/";
                }else{ //线上环境
                    bURL = "https://api.example/iot-basic/";
                }
                L.e("repalceBaseUrl:"+bURL);
                getInvokeJS().invokeJSMethod("_initBaseUrl_", bURL);
            }
        }

        @JavaInterface4JS("getPrimaryColor")
        public void getPrimaryColor(@Param("callbackId") String callbackId){
            L.e("getPrimaryColor");
            HttpResult result = new HttpResult();
            // The colour is a fixed literal, not read from resources, so it does not follow
            // R.color.colorPrimary.
            result.setData("#CA7B82");

            ShareKeyWebModule.this.syncInvokeJsCallback(callbackId, result);

        }

        /**
         * The only caller of repalceBaseUrl, so the page receives its base URL only after invoking
         * this.
         */
        @JavaInterface4JS("_eagle_bridge_done_")
        public void _eagle_bridge_done_(){
            L.e("CustomerJavaInterfaces _eagle_bridge_done_");

            repalceBaseUrl();
        }

        /**
         * Hands title and content to the system share sheet as plain text; requires the module to
         * be attached to an activity.
         */
        @JavaInterface4JS("openShare")
        public void openShare(@Param("title")String title, @Param("content")String content){
            Share2 share2 = new Share2.Builder(ShareKeyWebModule.this.getActivity())
                    .setContentType("text/plain")
                    .setTextContent(content)
                    .setTitle(title).build();
            share2.shareBySystem();
        }

        @JavaInterface4JS("copyToClipboard")
        public void copyToClipboard(@Param("text")String text){
            ClipboardManager cm = (ClipboardManager) BaseApplication.getDefault().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
        }

        /**
         * @param iconUrl 图标
         * @param code 二维码的内容
         * @param color 二维码的颜色值
         */
        @JavaInterface4JS("generateQRCodeBitmap")
        public void generateQRCodeBitmap(@Param("iconUrl")String iconUrl, @Param("drawableId")int drawableId,
                                         @Param("code")String code, @Param("color")String color, @ParamCallback BridgeJavaInterfaces.CommonCallback qrCallback){
            // The result arrives asynchronously: on success the page gets the QR image as a Base64
            // string with CALLBACK_SUCCESS, on failure null with CALLBACK_FAILURE; with a null
            // callback either result is discarded.
            QRGenerateUtil.createQRCode(iconUrl, drawableId, code, color, new QRCallback() {
                @Override
                public void onQRSuccess(Bitmap bitmap) {
                    if (qrCallback != null){
                        String base64 = MediaHelper.bitmapToBase64(bitmap);
                        qrCallback.callback(BridgeJavaInterfaces.CALLBACK_SUCCESS,"fetch success", base64);
                    }
                }

                @Override
                public void onQRFail() {
                    if (qrCallback != null){
                        qrCallback.callback(BridgeJavaInterfaces.CALLBACK_FAILURE,"fetch fail", null);

                    }
                }
            });
        }
    }


}
