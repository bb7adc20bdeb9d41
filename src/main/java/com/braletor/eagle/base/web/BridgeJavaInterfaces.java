/*
 * Receives calls from JavaScript in the web page. Each bridge method is tagged with
 * @JavaInterface4JS under a bridge name, and its arguments carry @Param keys. The calls become
 * actions on the WebViewComponent or its BaseActivity, both fixed at construction. Commands such
 * as navigation, refresh, camera and QR scanning are forwarded to the component, some with a
 * callbackId. Queries such as app, system, network and settings info reply at once through a
 * CommonJSONCallback via the two exeCallback overloads with status 200. In those queries a null
 * result or a caught exception never reaches the callback.
 */
package com.braletor.eagle.base.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braletor.eagle.base.component.WebViewComponent;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.NetworkUtil;
import com.braletor.eagle.base.utils.SettingsHolder;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.web.bridge.annotation.JavaInterface4JS;
import com.braletor.eagle.base.web.bridge.annotation.Param;
import com.braletor.eagle.base.web.bridge.annotation.ParamCallback;
import com.braletor.eagle.base.web.bridge.annotation.ParamResponseStatus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeJavaInterfaces {

    /**
     * JSON数据的核心字段名称
     */
    public static final String CALLBACK_KEY = "data";
    /**
     * 默认的ResponseStatus status, msg字段应该对应的值
     * 用于JS端使用
     *
     */
    public static final int CALLBACK_FAILURE = -1;
    public static final String CALLBACK_FAILURE_MSG = "失败";
    /**
     * Status sent with every reply that goes through exeCallback; the failure code -1 is sent only
     * by _getAppVersion_ when no activity is attached.
     */
    public static final int CALLBACK_SUCCESS = 200;
    public static final String CALLBACK_SUCCESS_MSG = "成功";
    public static final int CALLBACK_CANCEL = 0;
    public static final String CALLBACK_CANCEL_MSG = "取消";

    /**
     * Taken from the component at construction and never reassigned; stays null when the component
     * is null.
     */
    private BaseActivity mActivity;

    private WebViewComponent component;

    /**
     * A null component leaves both fields null, so every method that guards on them becomes a
     * silent no-op. A component whose activity is not a BaseActivity makes the cast throw
     * ClassCastException here.
     */
    public BridgeJavaInterfaces(WebViewComponent mComponent) {
        this.component = mComponent;
        if (this.component != null) mActivity = (BaseActivity) this.component.getComponentActivity();
    }

    /**
     * 返回关闭当前页面
     * callback结束
     *
     * @param callbackId
     */
    @JavaInterface4JS(value = "_closeWindow_")
    public void _closeWindow_(@Param(value = "data") String callbackId) {
        // TextUtils.isEmpty treats null and "" alike, so either one finishes the activity directly
        // with no callback; a non-empty id with a null component does nothing at all.
        if (!TextUtils.isEmpty(callbackId)) {
            if (component != null) component.finishWithCallback(callbackId);
        } else {
            if (mActivity != null) mActivity.finish();
        }
    }

    /**
     * 复制文本到剪切板
     * data[text,callback]
     *
     * @param text
     * @param callback
     */
    @JavaInterface4JS(value = "_copyToClipboard_")
    public void _copyToClipboard_(@Param(value = "text") String text, @ParamCallback CommonJSONCallback callback) {
        try {
            // Any failure here, e.g. a null service making setPrimaryClip throw, is caught below,
            // and the callback is then never called.
            ClipboardManager cm = (ClipboardManager) BaseApplication.getDefault().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", text));
            // A String picks the Object overload, so the reply content is {"data":"success"}.
            exeCallback("success", callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EagleBridge加载完毕
     */
    @JavaInterface4JS(value = "_eagle_bridge_done_")
    public void _eagle_bridge_done_() {
        if (component != null) component.injectDone();
    }

    /**
     * 通过原生方式访问URL获取访问内容[无进度条]
     * data[url,progressBar,param,method,callbackId]
     *
     * @param url
     * @param progressBar
     * @param param
     * @param method
     * @param callbackId
     */
    @JavaInterface4JS(value = "_fetchDataWithoutLoading_")
    public void _fetchDataWithoutLoading_(@Param(value = "url") String url, @Param(value = "progressBar") boolean progressBar, @Param(value = "param") String param, @Param(value = "method") String method, @Param(value = "callbackId") String callbackId) {
        // Unlike _fetchData_, this calls the five-argument fetchData and passes the page's
        // progressBar flag through.
        if (component != null) component.fetchData(url, progressBar, param, method, callbackId);
    }

    /**
     * 通过原生方式访问URL获取访问内容[自定义加载动画]
     * data[url,progressBar,param,method,callbackId]
     *
     * @param url        访问地址
     * @param param      访问参数
     * @param method     访问方式
     * @param callbackId Callback标识
     */
    @JavaInterface4JS(value = "_fetchData_")
    public void _fetchData_(@Param(value = "url") String url, @Param(value = "param") String param, @Param(value = "method") String method, @Param(value = "callbackId") String callbackId) {
        // Uses the four-argument fetchData overload, which takes no progressBar flag.
        if (component != null) component.fetchData(url, param, method, callbackId);
    }

    /**
     * 二维码生成
     *
     * @param content
     * @param iconUrl
     * @param useDefaultIcon
     */
    @JavaInterface4JS(value = "_generateQRCode_")
    public void _generateQRCode_(@Param(value = "data") String content, @Param(value = "iconUrl") String iconUrl, @Param(value = "useDefaultIcon") Boolean useDefaultIcon) {
        // The component takes useDefaultIcon before iconUrl, the reverse of the bridge signature;
        // the text to encode arrives under the "data" key, and useDefaultIcon is a boxed Boolean,
        // so null can reach the component.
        if (component != null) component.generateQRCode(content, useDefaultIcon, iconUrl);
    }

    /**
     * 获取应用版本号
     *
     * @param callback
     */
    @JavaInterface4JS(value = "_getAppVersion_")
    public void _getAppVersion_(@ParamCallback CommonJSONCallback callback) {
        // This is the only method in the class that replies with CALLBACK_FAILURE.
        if (mActivity == null) {
            callback.callback(CALLBACK_FAILURE, CALLBACK_FAILURE_MSG, null);
        } else {
            try {
                PackageManager manager = mActivity.getPackageManager();
                // Flags 0 asks for no extra package data, since only versionName is read; a
                // NameNotFoundException is caught below and leaves the callback uncalled.
                PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                // versionName is a String, so a versionName of "1.0" replies with {"data":"1.0"}.
                exeCallback(info.versionName, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取App信息
     * 包含 包名,版本,Debug模式等信息
     *
     * @param callback CommonJsonCallback 回调
     */
    @JavaInterface4JS(value = "_getAppInfo_")
    public void _getApplicationInfo_(@ParamCallback CommonJSONCallback callback) {
        // The bridge name is _getAppInfo_ while the Java method is _getApplicationInfo_.
        try {
            JSONObject data = new JSONObject();
            String packageName = SystemUtil.getPackageName(BaseApplication.getDefault());//包名
            String appName = SystemUtil.getAppName(BaseApplication.getDefault());//App名称
            String versionName = SystemUtil.getVersionName(BaseApplication.getDefault());//APP版本
            int statuBarHeight = SystemUtil.getStatuBarHeight();//statusBar高度
            boolean isDebug = SystemUtil.isDebug();
            data.put("appId", packageName);
            data.put("appName", appName);
            data.put("appVersion", versionName);
            data.put("statuBarHeight", statuBarHeight);
            data.put("isDebug", isDebug);
            // data is a JSONObject, so the JSONObject overload sends it unwrapped: content holds
            // appId, appName, appVersion, statuBarHeight and isDebug directly, with no "data" key.
            exeCallback(data, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取位置信息
     *
     * @param url
     * @param callbackId
     */
    @JavaInterface4JS(value = "_getLocationInfo_")
    public void _getLocationInfo_(@Param(value = "url") String url, @Param(value = "callbackId") String callbackId) {
        // The reply is left to the component under callbackId; this method never answers directly.
        if (component != null) component.navigateToLocationInfo(url,callbackId);
    }

    @JavaInterface4JS(value = "_getNetworkType_")
    public void _getNetworkType_(@ParamCallback CommonJSONCallback callback) {
        try {
            JSONObject data = new JSONObject();
            int type = NetworkUtil.getNetWorkType(BaseApplication.getDefault());
            // Collapses the utility's codes into three values: 1, 2 or 3 become 1, 4 becomes 2,
            // anything else becomes 0. E.g. a raw 4 yields content
            // {"type":"networkStatus","code":2}.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    type = 1;
                    break;
                case 4:
                    type = 2;
                    break;
                default:
                    type = 0;
                    break;
            }
            // "type" is a fixed label and the mapped number goes under "code"; being a JSONObject,
            // data is sent without the "data" wrapper.
            data.put("type", "networkStatus");
            data.put("code", type);
            exeCallback(data, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取App配置项
     *
     * @param callback
     */
    @JavaInterface4JS(value = "_getSettings_")
    public void _getSettings_(@ParamCallback CommonJSONCallback callback) {
        try {
            // Which exeCallback overload runs depends on the declared return type of
            // getSettings(): a JSONObject is sent as is, anything else is wrapped under "data",
            // and null sends nothing.
            exeCallback(SettingsHolder.getInstance().getSettings(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavaInterface4JS(value = "_getSystemInfo_")
    public void _getSystemInfo_(@ParamCallback CommonJSONCallback callback) {
        try {
            JSONObject data = new JSONObject();
            // The catch sits outside every put, so one throwing SystemUtil call or JSONException
            // drops the whole reply; the finished JSONObject is sent unwrapped.
            data.put("deviceId", SystemUtil.getDeviceId(BaseApplication.getDefault()));
            data.put("systemName", "android");
            data.put("systemVersion", SystemUtil.getSystemVersion());
            data.put("systemLanguage", SystemUtil.getSystemLanguage());
            exeCallback(data, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册
     *
     * @param cropX
     * @param cropY
     * @param ratioX
     * @param ratioY
     * @param url
     * @param callbackId
     */
    @JavaInterface4JS(value = "_openAlbum_")
    public void _openAlbum_(@Param(value = "cropX") int cropX, @Param(value = "cropY") int cropY, @Param(value = "ratioX") int ratioX, @Param(value = "ratioY") int ratioY, @Param(value = "url") String url, @Param(value = "callbackId") String callbackId) {
        // The model is built even when component is null and is then discarded; CameraModel is a
        // non-static inner class, so each instance holds a reference to this bridge object.
        CameraModel model = new CameraModel(cropX, cropY, ratioX, ratioY, url);
        if (component != null)
            component.openAlbum(model, callbackId);
    }

    /**
     * 打开照相
     *
     * @param cropX
     * @param cropY
     * @param ratioX
     * @param ratioY
     * @param url
     * @param callbackId
     */
    @JavaInterface4JS(value = "_openCamera_")
    public void _openCamera_(@Param(value = "cropX") int cropX, @Param(value = "cropY") int cropY, @Param(value = "ratioX") int ratioX, @Param(value = "ratioY") int ratioY, @Param(value = "url") String url, @Param(value = "callbackId") String callbackId) {
        // Builds the same model as _openAlbum_; only the component call differs.
        CameraModel model = new CameraModel(cropX, cropY, ratioX, ratioY, url);
        if (component != null)
            component.openCamera(model, callbackId);
    }

    @JavaInterface4JS(value = "_openQRCode_")
    public void _openQRCode_(@Param(value = "needResult") Boolean needResult, @Param(value = "callbackId") String callbackId) {
        // needResult is passed through unchecked, null included.
        if (component != null)
            component.openQRCode(needResult, callbackId);
    }


    /**
     * 页面跳转
     *
     * @param url        跳转链接
     * @param callbackId CallbackId标识
     * @param needResult
     */
    @JavaInterface4JS(value = "_openWindow_")
    public void _openWindow_(@Param(value = "url") String url, @Param(value = "callbackId") String callbackId, @Param(value = "needResult") Boolean needResult) {
        // Boolean.TRUE.equals treats null as false, so an absent needResult opens the url without
        // passing callbackId, which is then ignored.
        if (Boolean.TRUE.equals(needResult)) { //依据needResult对跳转链接进行打开
            if (component != null)
                component.navigateToCallback(url, callbackId);
        } else {
            if (component != null)
                component.navigateToByUrl(url);
        }
    }

    /**
     * 重新加载当前页面
     * param url 新的页面地址
     */
    @JavaInterface4JS(value = "_reloadWebView_")
    public void _reloadWebView_(@Param(value = "url") String url) {
        if (component != null)
            component.reloadWebView(url);
    }

    /**
     * 当前WebView是否可刷新
     *
     * @param enable 是否可刷新
     */
    @JavaInterface4JS(value = "_setEnableRefresh_")
    public void _setEnableRefresh_(@Param(value = "enable") Boolean enable) {
        if (component != null)
            component.setEnableRefresh(enable);
    }

    /**
     * 设置导航内容
     *
     * @param style 参数描述
     */
    @JavaInterface4JS(value = "_setNavBarStyle_")
    public void _setNavBarStyle_(@Param(needConvert = true) NavBarStyle style) {
        // Nothing happens without an activity. An empty or null title or backgroundColor keeps the
        // current value, while visibility is always set: true hides the action bar, false or null
        // shows it. E.g. a style with only title "Home" sets the title and shows the bar.
        if (mActivity != null) {
            if (!TextUtils.isEmpty(style.title)) mActivity.setTitle(style.title);
            if (!TextUtils.isEmpty(style.backgroundColor))
                mActivity.setActionbarBackground(style.backgroundColor);
            if (Boolean.TRUE.equals(style.isHidden)) mActivity.hideActionBar();
            else mActivity.showActionBar();
        }
    }

    @JavaInterface4JS(value = "_setOptionMenu_")
    public void _setOptionMenu_(@Param(value = "menus") JSONArray list) {
        if (component != null) {
            // Null or an empty array removes the menu rather than setting an empty list.
            if (list == null || list.length() == 0) {
                component.removeOptionMenu();
            } else {
                // Gson parses the array's JSON text into RightMenu objects; the anonymous
                // TypeToken subclass keeps the List<RightMenu> type that erasure would otherwise
                // lose, and a parse failure in fromJson is not caught here.
                Gson gson = new Gson();
                List<RightMenu> menuList = gson.fromJson(list.toString(), new TypeToken<List<RightMenu>>() {}.getType());
                component.setOptionMenu(menuList);
            }
        }
    }

    /**
     * 手动设置当前WebView为内嵌模式
     * @param setInline
     */
    @JavaInterface4JS(value = "setInline")
    public void setInline(@Param(value = "setInline")Boolean setInline){
        // The value is forwarded to setInternal unchecked, null included; unlike the other bridge
        // names, this one has no surrounding underscores.
        if (component != null) {
            component.setInternal(setInline);
        }
    }

    /**
     * Second _getSettings_ overload under the same bridge name, adding a path argument.
     */
    @JavaInterface4JS(value = "_getSettings_")
    public void _getSettings_(@Param(value = "path") String path, @ParamCallback CommonJSONCallback callback) {
        try {
            // The path gets a "settings." prefix, and "\\." is the regex for a literal dot; e.g.
            // path "theme.color" gives the key "settings.theme.color".
            Object source = SettingsHolder.getInstance().getSettingValue("settings." + path, "\\.");
            // A JSONObject result is cast so the JSONObject overload sends it unwrapped; any other
            // non-null value, such as a String or number, goes through the Object overload as
            // {"data": value}; a null result sends no reply.
            if (source instanceof JSONObject) {
                JSONObject value = (JSONObject) source;
                exeCallback(value, callback);
            } else if (source != null) {
                exeCallback(source, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param output   输出
     * @param callback 回调
     */
    private void exeCallback(Object output, CommonJSONCallback callback) {
        // Wraps any non-null value as {"data": output}; with null the callback is never invoked,
        // so the page gets no reply. If put throws JSONException, the empty object is still sent
        // with the success status.
        if (output != null) {
            JSONObject data = new JSONObject();
            try {
                data.put(CALLBACK_KEY, output);
            } catch (JSONException e) {

            }
            callback.callback(CALLBACK_SUCCESS, CALLBACK_SUCCESS_MSG, data);
        }
    }

    /**
     * @param output   输出
     * @param callback 回调
     */
    private void exeCallback(JSONObject output, CommonJSONCallback callback) {
        // Sends the JSONObject itself as content, without the "data" wrapper; Java picks this
        // overload only when the argument's static type is JSONObject.
        if (output != null) callback.callback(CALLBACK_SUCCESS, CALLBACK_SUCCESS_MSG, output);
    }


    //Callback Interface
    public interface IResponseStatusCallback {
        void callbackResponse(@ParamResponseStatus(value = "status") int status, @ParamResponseStatus(value = "msg") String msg);
    }

    public interface CommonCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus(value = "status") int status, @ParamResponseStatus(value = "msg") String msg, @ParamResponseStatus(value = "content") String content);
    }

    public interface CommonJSONCallback extends IResponseStatusCallback {
        /**
         * The callback type behind every reply in this class; content is either the raw JSONObject
         * result or the {"data": ...} wrapper.
         */
        void callback(@ParamResponseStatus(value = "status") int status, @ParamResponseStatus(value = "msg") String msg, @ParamResponseStatus(value = "content") JSONObject content);
    }

    public interface IMenuClickCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus(value = "status") int status, @ParamResponseStatus(value = "msg") String msg, @ParamResponseStatus(value = "content") int content);
    }

    //CameraModel   _openCamera_,_openAlbum_
    public class CameraModel {
        /**
         * Values copied unchanged from the bridge's cropX, cropY, ratioX, ratioY and url arguments
         * and exposed read-only through getters.
         */
        int cropX;
        int cropY;
        int ratioX;
        int ratioY;
        String url;

        /**
         * Leaves every field at its default: 0 for the ints and null for url.
         */
        public CameraModel() {
        }

        public int getCropX() {
            return cropX;
        }

        public int getCropY() {
            return cropY;
        }

        public int getRatioX() {
            return ratioX;
        }

        public int getRatioY() {
            return ratioY;
        }

        public String getUrl() {
            return url;
        }

        public CameraModel(int cropX, int cropY, int ratioX, int ratioY, String url) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.ratioX = ratioX;
            this.ratioY = ratioY;
            this.url = url;
        }
    }

    public static class NavBarStyle {

        @Param(value = "title")
        String title;
        @Param(value = "backgroundColor")
        String backgroundColor;
        @Param(value = "isHidden")
        Boolean isHidden;

        /**
         * Leaves all three fields null, which _setNavBarStyle_ handles by keeping the title and
         * color and showing the action bar.
         */
        public NavBarStyle(){}

        public NavBarStyle(String title, String backgroundColor,Boolean isHidden) {
            this.title = title;
            this.backgroundColor = backgroundColor;
            this.isHidden=isHidden;
        }
    }

}
