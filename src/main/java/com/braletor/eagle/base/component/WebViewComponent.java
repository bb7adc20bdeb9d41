/*
 * Hosts a web page in a WebView and links it to native features through a JS bridge.
 * prepareComponent reads the intent extras and finds the views; when a URL is present it calls
 * initWebView, which sets up the WebView, adds the progress bar, builds the bridge in initBridge
 * and loads the page. Bridge methods such as fetchData, openQRCode and navigateToCallback store a
 * native callback under the page's callback id in callbackMap. Screens opened for a result also
 * map their request code to that id in requestCodeMap, so onActivityResult can find the callback,
 * send a JSON string back and remove both entries. Camera and album picks use the single
 * mediaCallback slot instead, and the two client classes drive the progress bar, title cache,
 * error view and refresh state.
 */
package com.braletor.eagle.base.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braletor.eagle.base.R;
import com.braletor.eagle.base.callbacks.ICommonJsCallback;
import com.braletor.eagle.base.callbacks.IResultCallback;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.BaseComponent;
import com.braletor.eagle.base.core.BaseMenuActivity;
import com.braletor.eagle.base.core.BaseTabActivity;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.AssetsUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.utils.UrlUtil;
import com.braletor.eagle.base.web.BaseJavaInterface;
import com.braletor.eagle.base.web.BridgeJavaInterfaces;
import com.braletor.eagle.base.web.EagleWebViewProgress;
import com.braletor.eagle.base.web.EagleWebViewService;
import com.braletor.eagle.base.web.IBridgeInvoke;
import com.braletor.eagle.base.web.bridge.SimpleJavaJsBridge;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewComponent extends BaseComponent {
    private BaseActivity mActivity;
    public FrameLayout iEagleWebViewWrap;
    View mLoadErrorView;
    private WebView webView;
    private IBridgeInvoke invokeJS;
    private SimpleJavaJsBridge eagleBridge;
    private ICommonJsCallback mJsCallback;
    private EagleWebViewProgress progressBar;

    /**
     * Script text read from the vconsole.min.js asset with newlines, spaces and tabs removed; it
     * stays null until initConsoleJs reads a non-empty asset.
     */
    private String mWholeJS;
    /**
     * Extra bridge interface object; initBridge reads it only once, so it must be set before
     * prepareComponent builds the bridge.
     */
    private Object customerJavaInterfaces;

    private Boolean enabledConsole = false;
    /**
     * Maps a JS callback id to the native callback that will answer it; fetchData registers here
     * by id only.
     */
    private Map<String, IResultCallback> callbackMap = new HashMap<>();
    /**
     * Maps an activity request code to a JS callback id; results are found in two steps, code to
     * id and then id to callback.
     */
    private Map<Integer, String> requestCodeMap = new HashMap<>();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; exitApp compares the
     * next press against it.
     */
    private long lastTime;
    /**
     * One slot shared by openAlbum and openCamera, so a newer pick request replaces the older
     * one's callback.
     */
    private IResultCallback mediaCallback;
    /**
     * Crop and upload options of the latest pick request; onResultToCrop falls back to its own
     * defaults while this is null.
     */
    private BridgeJavaInterfaces.CameraModel cameraModel = null;

    /**
     * Defaults to true; only an explicit isNeedProgress extra of "false" stops the progress bar
     * from being created.
     */
    private Boolean isNeedProgress = true;
    private Boolean isInternal = false;
    private int isFirstLoad = 1;
    /**
     * When true, page titles are not copied to the activity, though onReceivedTitle still caches
     * them in titleMap.
     */
    private boolean isNativeTitle;
    private boolean mPressBackExit;
    private Boolean enableRefresh = false;
    private WebViewLoadListener mWebViewLoadListener;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Set by showLoadErrorView and cleared at each onPageStarted; it keeps onPageFinished from
     * hiding the error view after a failed load.
     */
    private Boolean isLoadError = false;
    private int mProductFlavor;
    private String url = null;
    /**
     * Page titles keyed by URL with any #fragment removed, so onPageStarted can show a title
     * before the page reports its own.
     */
    private Map<String, String> titleMap = new HashMap<>();

    public WebViewComponent() {
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_eagle_webview;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public void prepareComponent() {
        // The cast assumes the host activity is a BaseActivity; the error view, the refresh layout
        // and the title all go through it.
        mActivity = (BaseActivity) getComponentActivity();
        mLoadErrorView=findView(R.id.load_error_view);
        // Tapping the error view reloads the current page, and onPageStarted then hides the view
        // again.
        mLoadErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        webView = findView(R.id.iEagleWebView);
        FragmentActivity activity = getActivity();
        // Tab and menu activities keep one WebView per page; the key is the selected position as a
        // string, for example "2", which the refresh listener below reads back.
        if (activity instanceof BaseTabActivity) {
            ((BaseTabActivity) activity).getWebViewMap().put(((BaseTabActivity) activity).getSelectedPosition() + "", webView);
        }
        if (activity instanceof BaseMenuActivity) {
            ((BaseMenuActivity) activity).getWebViewMap().put(((BaseMenuActivity) activity).getSelectedPosition() + "", webView);
        }

        iEagleWebViewWrap = findView(R.id.iEagleWebViewWrap);
        // The refresh layout is looked up on the activity rather than inside the component view,
        // so it must exist in the activity's layout.
        mRefreshLayout = mActivity.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setEnableRefresh(enableRefresh);
        //接收得到的信息
        Bundle intentData = getIntentData();
        // String.valueOf turns a missing extra into "null", which parses as false; a Boolean true
        // or the string "true" both parse as true.
        isInternal = Boolean.parseBoolean(String.valueOf(intentData.get("isInternal")));
        isNativeTitle = Boolean.parseBoolean(String.valueOf(intentData.get("isNativeTitle")));
        mPressBackExit = Boolean.parseBoolean(String.valueOf(intentData.get("press_back_exit")));
        url = intentData.getString("url");
        // An empty or missing url extra falls back to the application's default web URL, when that
        // one is set.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(BaseApplication.getDefault().getWebUrl())) {
            url = BaseApplication.getDefault().getWebUrl();
        }

        if (Boolean.parseBoolean(String.valueOf(intentData.get("hideActionBar")))) {
            mActivity.hideActionBar();
        }

        // The extra is read as a String; a Boolean stored under this key would not be read here,
        // and isNeedProgress would keep its default.
        String progressLoading = intentData.getString("isNeedProgress");
        if (!StringUtil.isEmpty(progressLoading)) {
            isNeedProgress = Boolean.parseBoolean(progressLoading);
        }
        // Without a URL the WebView is never set up and eagleBridge stays null, so bridge calls
        // such as getInvokeJS cannot be used.
        if (!StringUtil.isEmpty(url)) {
            initWebView();
        }

        // In tab and menu activities the refresh reloads the WebView stored for the selected
        // position, which is not always this component's own.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // 这里需根据当前webview来判断
                if (activity instanceof BaseTabActivity && !((BaseTabActivity) activity).getWebViewMap().isEmpty()) {
                    ((WebView) ((BaseTabActivity) activity).getWebViewMap().get(((BaseTabActivity) activity).getSelectedPosition() + "")).reload();
                } else if (activity instanceof BaseMenuActivity && !((BaseMenuActivity) activity).getWebViewMap().isEmpty()) {
                    ((WebView) ((BaseMenuActivity) activity).getWebViewMap().get(((BaseMenuActivity) activity).getSelectedPosition() + "")).reload();
                } else {
                    webView.reload();
                }
            }
        });
    }

    @Override
    public void refreshComponent(Map<String, Object> data, Boolean setDefault) {

    }

    /**
     * 初始化WEBVIEW
     */
    private void initWebView() {

        // Sets up the WebView in a fixed order: settings, the page client, the optional progress
        // bar, the bridge (which also sets the chrome client), and only then loads the first URL.
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 自适应屏幕
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load and reload fetch from the network instead of the HTTP
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Below KitKat, automatic image loading starts off; onPageFinished switches it back on
        // once the page text has loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering for the WebView layer; on devices below HONEYCOMB the layer type
            // is left as it is.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor(0); // 设置背景色
        webView.setWebViewClient(new MessageWebViewClient());
        if (isNeedProgress)
            initProgressBar();
        initBridge();
        // loadScript sends a plain URL to loadUrl, since only strings that start with
        // "javascript:" are evaluated as scripts.
        this.loadScript(webView, url);
    }

    private void initConsoleJs() {
        // Reads the asset only once; later calls return at once while mWholeJS is set.
        if (mWholeJS != null)
            return;
        String console = AssetsUtil.getData(getActivity(), "vconsole.min.js");
        if (!TextUtils.isEmpty(console)) {
            mWholeJS = console.replace("\n", "").replace(" ", "").replace("\t", "");
        }
    }

    private void initProgressBar() {
        progressBar = new EagleWebViewProgress(mActivity);
        // The bar sits at the top of the wrapper and stays hidden until onPageStarted shows it.
        progressBar.offerLayoutParams().gravity = Gravity.TOP;
        progressBar.setVisibility(View.GONE);
        iEagleWebViewWrap.addView(progressBar);
    }

    /***********************************************
     *                 系统回调                       *
     ************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so their callbacks stay in the maps.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera and album results both lead to the crop screen; the crop result
                // (REQ_CROP) then goes through onResultOutputDrop to mediaCallback.
                case Constants.RequestCode.REQ_CAMERA:// 拍照返回，去裁剪
                    onResultToCrop(data);
                    break;
                case Constants.RequestCode.REQ_ALBUM:// 相册返回，去裁剪
                    onResultToCrop(data);
                    break;
                case Constants.RequestCode.REQ_CROP:// 栽剪返回的图片
                    onResultOutputDrop();
                    break;
                case Constants.RequestCode.REQ_QRCODE:// QRCode
                    onResultQRCode(data);
                    break;

                case Constants.RequestCode.LOCATION_CODE:// LocationInfo
                    onResultLocationData(data, Constants.RequestCode.LOCATION_CODE);
                    break;
                default:
                    // 其它复杂的回调通道
                    onResultCommon(data, requestCode);
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; goBack decides between page history, finishing the
        // activity and the exit prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***********************************************
     *                 SETTING&GETTING                    *
     ************************************************/

    public void setDefaultJsCallback(ICommonJsCallback mJsCallback) {
        this.mJsCallback = mJsCallback;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Called before prepareComponent, it only stores the value, which prepareComponent then
     * applies; called later, it changes the layout at once.
     */
    public void setEnableRefresh(Boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
        if (mRefreshLayout != null) {
            if (Boolean.TRUE.equals(enableRefresh)) {
                mRefreshLayout.setEnableRefresh(true);

            } else {
                mRefreshLayout.setEnableRefresh(false);
            }
        }
    }

    /**
     * Turning it on reloads the page and, when script text is loaded, runs it through loadScript;
     * turning it off only clears the flag, so injectDone skips injectConsole on later loads.
     */
    public void setEnabledConsole(Boolean enabledConsole) {
        if (enabledConsole) {
            L.e(TAG, mWholeJS);
            this.enabledConsole = true;
            webView.reload();
            if (mWholeJS != null)
                loadScript(webView, "javascript:" + mWholeJS);
        } else {
            this.enabledConsole = false;
        }
    }

    public void setInternal(Boolean internal) {
        isInternal = internal;
    }

    public Boolean getInternal() {
        return isInternal;
    }

    public IBridgeInvoke getInvokeJS() {
        // Created once, on first use, from the bridge; this needs initBridge to have run, or
        // eagleBridge is null.
        if (invokeJS == null) {
            invokeJS = eagleBridge.createInvokeJSCommand(IBridgeInvoke.class);
        }
        return invokeJS;
    }

    public SimpleJavaJsBridge getEagleBridge() {
        return eagleBridge;
    }

    public Object getCustomerJavaInterfaces() {
        return customerJavaInterfaces;
    }

    public void setCustomerJavaInterfaces(Object customerJavaInterfaces) {
        this.customerJavaInterfaces = customerJavaInterfaces;
    }

    /***********************************************
     *                 EagleWebViewImpl                    *
     ************************************************/

    /**
     * 执行JS回调
     *
     * @param result
     * @param jsCallback
     * @param fail
     */
    private void exeCommonCallback(String result, final BridgeJavaInterfaces.CommonJSONCallback jsCallback, Boolean fail) {
        // An empty result sends nothing to the page; otherwise the text is wrapped by
        // parserResult, for example "[1,2]" becomes {"data":[1,2]}.
        if (!TextUtils.isEmpty(result)) {
            JSONObject mResult = parserResult(result);
            if (fail) {
                jsCallback.callback(BridgeJavaInterfaces.CALLBACK_FAILURE, BridgeJavaInterfaces.CALLBACK_FAILURE_MSG, mResult);
            } else {
                jsCallback.callback(BridgeJavaInterfaces.CALLBACK_SUCCESS, BridgeJavaInterfaces.CALLBACK_SUCCESS_MSG, mResult);
            }
        }
    }

    private void exeCommonCallback(String result, final BridgeJavaInterfaces.CommonJSONCallback jsCallback) {
        exeCommonCallback(result, jsCallback, false);
    }

    private void exeCommonCallbackError(String resultErr, final BridgeJavaInterfaces.CommonJSONCallback jsCallback) {
        // Error text goes to the page as the message with no data object; empty text sends
        // nothing.
        if (!TextUtils.isEmpty(resultErr)) {
            jsCallback.callback(BridgeJavaInterfaces.CALLBACK_FAILURE, resultErr, null);
        }
    }

    private void exeNeedResultCallback(String result, String callbackId) {
        try {
            // The result must parse as a JSON object to reach the page; on a JSONException the
            // page callback is never called.
            JSONObject resultJson = (JSONObject) new JSONTokener(result).nextValue();
            getInvokeJS().fetchSuccessCallback(resultJson, callbackId);
        } catch (JSONException e) {

        }
    }

    /**
     * Sends {"data": strBase64} to the page callback; an empty string sends nothing.
     */
    public void exeCallbackCamera(String strBase64, String callbackId) {
        try {
            if (!TextUtils.isEmpty(strBase64)) {
                JSONObject result = new JSONObject();
                result.put("data", strBase64);
                getInvokeJS().fetchSuccessCallback(result, callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***********************************************
     *                 私有处理                       *
     ************************************************/
    public void injectDone() {
        // Order of injection: base URL first, the console only when it is enabled, then the
        // withinApp flag, and _deviceReady last, after the others have been sent.
        injectBaseUrl();
        if (enabledConsole)
            injectConsole();
        injectWithApp();
        loadScript(webView, "javascript:EagleBridge._deviceReady();");
    }

    private void injectConsole() {
        loadScript(webView, "javascript:EagleBridge._injectConsole()");
    }

    private void injectBaseUrl() {
        String baseUrl = BaseApplication.getDefault().getUrlConfig().getBASE_URL();
        if (!StringUtil.isEmpty(baseUrl)) {
            getInvokeJS().invokeJSMethod("_initBaseUrl_", baseUrl);
        }
    }

    private void injectWithApp() {
        //标记当前在App容器中运行
        loadScript(webView, "javascript:window.EagleBridge.withinApp = true;");
    }

    /**
     * Base64 encoding keeps quotes and newlines in the script from breaking the JS string literal;
     * window.atob decodes it in the page and the new script tag is added to the head. mWholeJS
     * must not be null here.
     */
    private void injectScriptFile() {
        // 这段js函数的功能就是，创建一个script标签，并把mWholeJS的内容写进标签中
        String jsContent = "javascript:(function() {" + "var parent = document.getElementsByTagName('head').item(0);"
                + "var script = document.createElement('script');" + "script.type = 'text/javascript';"

                // 内容经Base64编码后由window.atob解码
                + "script.innerHTML = window.atob('" + Base64.encodeToString(mWholeJS.getBytes(), Base64.NO_WRAP) + "');" + "parent.appendChild(script)" + "})()";
        loadScript(webView, jsContent);
    }

    /***********************************************
     *                 JavaInterface                    *
     ************************************************/

    public void fetchData(String url, String data, String method, String callbackId) {
        fetchData(url, true, data, method, callbackId);
    }

    /**
     * The JS callback is stored by id only; fetchObservable finds it again by that id when the
     * response or error comes in.
     */
    public void fetchData(String url, boolean isShowLoadingDialog, String data, String method, final String callbackId) {
        // 统一管理callback
        cacheCallbackId(callbackId, new IResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // The response is UTF-8 encoded and then Base64 encoded; Base64.DEFAULT breaks
                    // lines every 76 characters, so those newlines are removed to keep one JS
                    // string.
                    String sendResult = Base64.encodeToString(result.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
                    getInvokeJS().fetchSuccessCallback(sendResult, callbackId, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    JSONObject errorObj = parserResult(error);
                    getInvokeJS().fetchErrorCallback(errorObj, callbackId, false);
                }
            }
        });

        L.e("fetchData:" + url + isShowLoadingDialog);
        Api.getInstance().fixBaseUrl(url);
        Observable<String> observable = null;
        // Any method other than "GET" is sent as a POST with a JSON body; for GET, data must be a
        // JSON object whose values Gson maps to strings, used as query parameters.
        if ("GET".equals(method)) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            Map<String, String> map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
            observable = Api.getInstance().createStringApi(EagleWebViewService.class).fetchService(url, map);
        } else {
            Gson gson = new Gson();
            String payload;
            Object obj = gson.fromJson(data, Object.class);
            // Data that is itself a JSON string literal with escapes is unwrapped once, for
            // example "\"{\\\"a\\\":1}\"" is sent as {"a":1}; anything else is sent as given.
            if (obj instanceof String && data.contains("\\")) {
                payload = obj.toString();
            } else {
                payload = data;
            }
            MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(jsonType, payload);
            observable = Api.getInstance().createStringApi(EagleWebViewService.class).postService(url, body);
        }
        // Here isShowLoadingDialog decides whether a loading dialog is shown while the request
        // runs.
        fetchObservable(observable, isShowLoadingDialog, callbackId);
    }

    public void navigateToCallback(String router, final String callbackId) {
        // Only routes with a protocol are opened; the request code from cacheCallbackReturnCode
        // comes back through onActivityResult to onResultCommon.
        if (TextUtils.isEmpty(UrlUtil.getProtocol(router))) {
            return;
        }
        navigateTo(router, cacheCallbackReturnCode(callbackId, new IResultCallback() {
            @Override
            public void onResult(String result) {
                exeNeedResultCallback(result, callbackId);
            }
        }));
    }

    public void navigateToByUrl(String router) {
        if (TextUtils.isEmpty(UrlUtil.getProtocol(router))) {
            return;
        }
        navigateTo(router);
    }

    /**
     * Returns RESULT_OK with the text under the "data" extra; an opener's onResultCommon turns the
     * extras into JSON for its page.
     */
    public void finishWithCallback(String result) {
        Intent data = new Intent();
        data.putExtra("data", result);
        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

    private void handlerUploadImage(final BridgeJavaInterfaces.CameraModel cameraModel, String imgPathOrData, final String callbackId) {

        // The upload runs on the io scheduler and the page callback on the main thread; errors are
        // only logged, so the page gets no answer on failure.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) {
                String base64Img = "data:image/jpg;base64," + imgPathOrData;
                // With no upload URL, or no mJsCallback, the page gets the data URI itself;
                // otherwise it gets whatever getUploadImageUrl returns for that URI.
                subscriber.onNext(TextUtils.isEmpty(cameraModel.getUrl()) || mJsCallback == null ? base64Img : mJsCallback.getUploadImageUrl(cameraModel.getUrl(), base64Img));
                subscriber.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseApiCallback<String>() {
            @Override
            public void onError(Throwable e) {
                L.e(TAG, "onError" + e.getMessage());
            }

            @Override
            protected void safeOnNext(String imgPathOrData) {
                exeCallbackCamera(imgPathOrData, callbackId);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutID, ViewGroup container) {
        return null;
    }

    /**
     * 打开相册
     *
     *
     * @param cameraModel
     * @param callbackId
     */
    public void openAlbum(final BridgeJavaInterfaces.CameraModel cameraModel, final String callbackId) {
        // The callback waits in mediaCallback until the crop step finishes; the album result first
        // goes through onResultToCrop.
        mediaCallback = new IResultCallback() {
            @Override
            public void onResult(String imgPathOrData) {
                handlerUploadImage(cameraModel, imgPathOrData, callbackId);
            }
        };
        this.cameraModel = cameraModel;
        Bundle bundle = new Bundle();
        bundle.putString("denied_msg", getString(R.string.no_permission_of_read_file));
        navigateTo("eagle://eaglebase/openalbum", Constants.RequestCode.REQ_ALBUM, bundle);
    }

    /**
     * 打开照相机
     *
     *
     * @param cameraModel
     * @param callbackId
     */
    public void openCamera(final BridgeJavaInterfaces.CameraModel cameraModel, final String callbackId) {
        mediaCallback = new IResultCallback() {
            @Override
            public void onResult(String imgPathOrData) {
                handlerUploadImage(cameraModel, imgPathOrData, callbackId);
            }
        };
        this.cameraModel = cameraModel;
        Bundle bundle = new Bundle();
        bundle.putString("denied_msg", getString(R.string.no_permission_of_camera));
        navigateTo("eagle://eaglebase/opencamera", Constants.RequestCode.REQ_CAMERA, bundle);
    }

    /**
     * 打开二维码
     *
     *
     * @param data
     * @param callbackId
     */
    public void openQRCode(final Boolean data, final String callbackId) {
        //打开二维码扫描仪
        cacheCallbackReturnCode(callbackId, new IResultCallback() {
            @Override
            public void onResult(String result) {
                // With data true the scan text goes back to the page wrapped by parserResult;
                // otherwise a value with a protocol is opened as a route, and anything else is
                // shown on a local result page with the text passed as a query parameter.
                if (Boolean.TRUE.equals(data)) {
                    JSONObject resultJson = parserResult(result);
                    getInvokeJS().fetchSuccessCallback(resultJson, callbackId);
                } else if (!TextUtils.isEmpty(UrlUtil.getProtocol(result))) {
                    navigateTo(result);
                } else {
                    //此出为断定为WEB 链接
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideActionBar", false);
                    navigateTo("file:///android_asset/www/qrcode.result.html?result=" + result, bundle);
                }
            }
        }, Constants.RequestCode.REQ_QRCODE);
        // The fixed code REQ_QRCODE is used, so a second scan request before the first returns
        // replaces the stored callback.
        navigateTo("eagle://eaglemedia/qrscanner", Constants.RequestCode.REQ_QRCODE);
    }

    /**
     * //打开地图，同时定位
     *
     * @param router
     * @param callbackId
     */
    public void navigateToLocationInfo(String router, final String callbackId) {
        // Uses the fixed LOCATION_CODE, so onActivityResult sends this result to
        // onResultLocationData rather than onResultCommon.
        cacheCallbackReturnCode(callbackId, new IResultCallback() {
            @Override
            public void onResult(String result) {
                exeNeedResultCallback(result, callbackId);
            }
        }, Constants.RequestCode.LOCATION_CODE);
        navigateTo(router, Constants.RequestCode.LOCATION_CODE);
    }

    /**
     * @param data
     * @param useDefaultIcon
     * @param iconUrl
     */
    public void generateQRCode(String data, Boolean useDefaultIcon, String iconUrl) {
        // Empty data shows a toast and opens nothing; a null useDefaultIcon counts as false.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.normal( getString(R.string.empty_data));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putBoolean("useDefaultIcon", Boolean.TRUE.equals(useDefaultIcon));
        bundle.putString("iconUrl", iconUrl);
        navigateTo("eagle://eaglemedia/qrgenerate", bundle);
    }

    /**
     * 重新加载webview
     *
     */
    public void reloadWebView(String url) {

        // An empty URL reloads the current page; anything else goes through loadScript, so a
        // "javascript:" string is evaluated instead of loaded.
        if (TextUtils.isEmpty(url)) {
            webView.reload();
        } else {
            loadScript(webView, url);
        }
    }

    public void setWebViewLoadListener(WebViewLoadListener webViewLoadListener) {
        this.mWebViewLoadListener = webViewLoadListener;
    }

    /**
     * Receives the page events that MessageWebViewClient forwards before it runs its own handling;
     * both onReceivedError forms must be implemented.
     */
    public interface WebViewLoadListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public Integer generateRequestCode() {
        // nextInt(2000) gives 0 to 1999, the remainder by 1001 gives 0 to 1000, and adding 1000
        // gives 1000 to 2000; for example 1500 becomes 499 and then 1499. A repeated code replaces
        // the earlier entry in requestCodeMap.
        return new Random().nextInt(2000) % (2000 - 1000 + 1) + 1000;
    }

    protected int cacheCallbackReturnCode(String callbackID, IResultCallback iResultCallback) {
        return cacheCallbackReturnCode(callbackID, iResultCallback, null);
    }

    protected int cacheCallbackReturnCode(String callbackID, IResultCallback iResultCallback, Integer extraCode) {
        // With an empty id or a null callback nothing is stored and -100 is returned; otherwise
        // the given code, or a random one when extraCode is null, maps to the id.
        if (!TextUtils.isEmpty(callbackID) && iResultCallback != null) {

            Integer returnCode = extraCode == null ? this.generateRequestCode() : extraCode;
            requestCodeMap.put(returnCode, callbackID);
            callbackMap.put(callbackID, iResultCallback);
            return returnCode;
        }
        return -100;
    }

    protected void cacheCallbackId(String callbackID, IResultCallback iResultCallback) {
        // Stores by id only, without a request code, for results that do not come from another
        // activity.
        if (!TextUtils.isEmpty(callbackID) && iResultCallback != null) {
            callbackMap.put(callbackID, iResultCallback);
        }
    }

    protected IResultCallback getCallbackWithId(String callbackID) {
        IResultCallback iResultCallback = null;
        if (!TextUtils.isEmpty(callbackID)) {
            iResultCallback = callbackMap.get(callbackID);
        }
        return iResultCallback;
    }

    /**
     * Two steps: the code finds the callback id, and the id finds the callback; a missing link at
     * either step gives null.
     */
    protected IResultCallback getCallbackWithCode(Integer returnCode) {
        IResultCallback iResultCallback = null;
        if (returnCode != null) {
            String callbackID = requestCodeMap.get(returnCode);
            if (!TextUtils.isEmpty(callbackID)) {
                iResultCallback = callbackMap.get(callbackID);
            }
        }
        return iResultCallback;
    }

    /**
     * Removes the id's callback and the code's entry together, so a later result with the same
     * code finds nothing.
     */
    protected void removeCallbackWithCode(Integer returnCode) {
        if (returnCode != null) {
            String callbackID = requestCodeMap.get(returnCode);
            if (!TextUtils.isEmpty(callbackID) && callbackMap.containsKey(callbackID)) {
                callbackMap.remove(callbackID);
            }
            if (requestCodeMap.containsKey(returnCode))
                requestCodeMap.remove(returnCode);
        }
    }

    public void setOptionMenu(List<RightMenu> list) {
        // A menu tap sends its position to the page through the bridge; getInvokeJS needs the
        // bridge to exist.
        mActivity.setRightMenu(list, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                getInvokeJS().clickOptionMenuCallback(position);
            }
        });
    }

    public void removeOptionMenu() {
        mActivity.getHeaderBar().clearRightMenus();
    }

    /**
     * 返回上一页，无法返回时关闭页面或退出应用
     */
    public void goBack() {
        // After stepping back, the back icon is hidden once there is no more history; with no
        // history the activity finishes, or the exit prompt runs for tab, menu or press_back_exit
        // pages.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            if (!webView.canGoBack()) {
                mActivity.hideBackIcon();
            }
        } else if (mActivity != null) {
            if (mPressBackExit || mActivity instanceof BaseTabActivity || mActivity instanceof BaseMenuActivity) {
                exitApp();
            } else {
                mActivity.finish();
            }
        }
    }

    public void exitApp() {
        long currentTimeMillis = System.currentTimeMillis();
        // Two back presses less than 2000 ms apart finish every activity in the stack and end the
        // process; the first press only shows a toast and records the time.
        if (currentTimeMillis - lastTime < 2000) {
            ActivityStack.getInstance().finishAllActivity();
            System.exit(0);
        } else {
            ToastUtil.normal(getString(R.string.press_backkey_again_to_exit));
            lastTime = currentTimeMillis;
        }
    }

    /***********************************************
     *                 UI处理                        *
     ************************************************/

    public void loadScript(WebView wb, String url) {
        // On KitKat and later, "javascript:" strings run through evaluateJavascript; the prefix
        // stays and parses as a JS statement label, so the code after it still runs. Other URLs,
        // and all strings on older versions, go to loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && url.startsWith("javascript:")) {
            L.e("loadScript", "evaluateJavascript url:" + url);
            wb.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    L.e("loadScript", "onReceiveValue:" + value);
                }
            });
        } else {//4.4以下或非脚本时使用loadUrl
            L.e("loadScript", "loadUrl url:" + url);
            wb.loadUrl(url);
        }
    }

    /**
     * 发起请求并回调结果
     *
     * @param observable
     * @param hideProgeress
     * @param callbackId
     */
    private void fetchObservable(Observable<String> observable, boolean hideProgeress, final String callbackId) {
        // Returns without calling any callback when no activity is attached; the hideProgeress
        // flag shows loading before the request and closes it in onFinish.
        if (mActivity == null) return;
        if (hideProgeress) {
            showLoading();
        }
        mAction.addSubscription(Api.getInstance().applySchedulers(observable), new BaseApiCallback<String>() {
            @Override
            public void onFailure(String code, String msg) {
                // The callback is looked up by id when the response comes in; an id that was never
                // stored is skipped without error.
                IResultCallback iResultCallback = getCallbackWithId(callbackId);
                if (iResultCallback != null) {
                    iResultCallback.onError(msg);
                }
            }

            @Override
            public void onFinish() {
                if (hideProgeress) {
                    closeLoading();
                }
            }

            @Override
            protected void safeOnNext(String data) {
                IResultCallback iResultCallback = getCallbackWithId(callbackId);
                if (iResultCallback != null) {
                    iResultCallback.onResult(data);
                }
            }
        });
    }

    /***********************************************
     *                 WebViewDataHandler                    *
     ************************************************/

    class MessageChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar exists only when isNeedProgress was true during initWebView.
            if (progressBar != null)
                progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mActivity != null && !TextUtils.isEmpty(title) && !isNativeTitle) {
                mActivity.setTitle(title);
            }
            String url = view.getUrl();
            url = url.replaceAll("\\#(.*)?", "");
            titleMap.put(url, title);
            super.onReceivedTitle(view, title);
        }
    }

    /***********************************************
     *                 SERVICEHANDLER                    *
     ************************************************/
    public class MessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // Bridge messages are handled and cancel navigation; any other URL shows the back icon
            // and loads in this WebView.
            if (eagleBridge != null && eagleBridge.handleMessage(urlNewString)) return true;
            mActivity.showBackIcon();
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebViewLoadListener != null)
                mWebViewLoadListener.onPageFinished(view, url);
            mRefreshLayout.finishRefresh();
            // Turns image loading back on for devices where initWebView left it off.
            if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // After a failed load the error view stays visible and the refresh layout stays
            // hidden.
            if (!isLoadError) {//Loaderror的时候，页面需要显示
                mLoadErrorView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mWebViewLoadListener != null)
                mWebViewLoadListener.onPageStarted(view, url, favicon);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            String title = "";
            // The fragment is removed the same way as in onReceivedTitle, so the cache keys match.
            url = url.replaceAll("\\#(.*)?", "");
            String cachedTitle = titleMap.get(url);
            if (!TextUtils.isEmpty(cachedTitle)) {
                title = cachedTitle;
            }
            if (mActivity != null && !TextUtils.isEmpty(title) && !isNativeTitle) {
                mActivity.setTitle(title);
            }
            // Clearing the flag here, before the load finishes, lets onPageFinished show the
            // content again after a retry that works.
            isLoadError = false;
            mLoadErrorView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 由用户选择是否继续加载证书无效的页面
            FragmentActivity activity = getActivity();
            // With no activity attached no dialog is shown, and the handler gets neither proceed
            // nor cancel.
            if (activity == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton(
                    getString(R.string.continuing), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The framework's default for this form passes the URL string to the String form
            // above, so bridge messages are still handled on newer API levels.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (mWebViewLoadListener != null)
                mWebViewLoadListener.onReceivedError(view, request, error);
            // Only a main-frame failure shows the error view; failed images or scripts inside the
            // page do not.
            if (request.isForMainFrame()) {
                showLoadErrorView(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWebViewLoadListener != null)
                mWebViewLoadListener.onReceivedError(view, errorCode, description, failingUrl);
            // This older form has no frame information, so every error it reports shows the error
            // view.
            showLoadErrorView(view);

        }

    }

    /**
     * Hides the refresh layout, and with it the page, and shows the retry view; onPageStarted
     * hides the view again.
     */
    private void showLoadErrorView(WebView view){
        isLoadError=true;
        mRefreshLayout.setVisibility(View.GONE);
        mLoadErrorView.setVisibility(View.VISIBLE);
    }
    //=================桥接处理[开始]================

    /**
     * 初始化桥接
     */
    public void initBridge() {
        // Interfaces are added in this order: built-in bridge methods, then the application-wide
        // object, which first gets this component when it is a BaseJavaInterface, then the
        // component's own object.
        BridgeJavaInterfaces bridgeJavaInterfaces = new BridgeJavaInterfaces(this);
        SimpleJavaJsBridge.Builder builder = new SimpleJavaJsBridge.Builder();
        builder = builder.addJavaInterface4JS(bridgeJavaInterfaces);
        Object baseJavaInterface = BaseApplication.getDefault().getCustomerJavaInterfaces();
        if (baseJavaInterface instanceof BaseJavaInterface) {
            ((BaseJavaInterface) baseJavaInterface).updateComponent(this);
        }
        if (baseJavaInterface != null) {
            builder.addJavaInterface4JS(baseJavaInterface);
        }
        if (customerJavaInterfaces != null) {
            builder.addJavaInterface4JS(customerJavaInterfaces);
        }
        // The page talks to native code through URLs with the "eagle" protocol, which
        // shouldOverrideUrlLoading hands to the bridge; native code calls into the page through
        // EagleBridge._callJsHandlerFromNative.
        eagleBridge = builder.setWebView(webView).setWebChromeClient(new MessageChromeClient()).setJSMethodName4Java("EagleBridge._callJsHandlerFromNative").setProtocol("eagle", "_eagle_bridge_").create();
    }
    /*****************************************//*
     *           CALL BACK   结果回算           *
     *******************************************/

    /**
     * 处理数据
     *
     * @param result
     * @return
     */
    private JSONObject parserResult(String result) {
        JSONObject mResult = new JSONObject();
        try {
            // Objects and arrays go under "data" as parsed values; any other value keeps the raw
            // text, for example "123" becomes {"data":"123"}. Text that cannot be parsed is also
            // stored as raw text.
            Object obj = new JSONTokener(result).nextValue();
            if (obj instanceof JSONObject) {
                mResult.put("data", (JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                mResult.put("data", (JSONArray) obj);
            } else {
                mResult.put("data", result);
            }
        } catch (JSONException e) {
            try {
                mResult.put("data", result);
            } catch (JSONException e1) {
            }
        }
        return mResult;
    }

    /*****************************************
     *           CALL BACK   结果回算           *
     *******************************************/

    private void onResultToCrop(Intent data) {
        // Defaults of a 320 by 320 output at a 1:1 ratio apply when no pick request set
        // cameraModel.
        int outputX = 320;
        int outputY = 320;
        int aspectX = 1;
        int aspectY = 1;
        String mUri = null;
        if (cameraModel != null) {
            outputX = cameraModel.getCropX();
            outputY = cameraModel.getCropY();
            aspectX = cameraModel.getRatioX();
            aspectY = cameraModel.getRatioY();
        }
        // An album result carries a content URI, which is turned into a file path; a camera result
        // has no data, so the fixed camera path is used.
        if (data != null && data.getData() != null) { // 相册返回的数据
            mUri = MediaHelper.getRealPathFromURI(mActivity, data.getData());
        } else {
            // 拍照返回的结果
            mUri = MediaHelper.getCameraPath();
        }

        // The crop screen opens only when the file exists; otherwise nothing happens and
        // mediaCallback keeps waiting.
        if (!TextUtils.isEmpty(mUri) && new File(mUri).exists()) {
            Bundle bundle = new Bundle();
            bundle.putString("crop_path", mUri);
            bundle.putInt("crop_out_width", outputX);
            bundle.putInt("crop_out_height", outputY);
            bundle.putInt("crop_aspect_x", aspectX);
            bundle.putInt("crop_aspect_y", aspectY);
            navigateTo("eagle://eaglebase/opencrop", Constants.RequestCode.REQ_CROP, bundle);
        }
    }

    private void onResultOutputDrop() {
        // A missing crop file ends the flow without calling mediaCallback; a file that cannot be
        // decoded reports an error instead.
        if (new File(MediaHelper.getCropPath()).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(MediaHelper.getCropPath());
            if (bitmap == null) {
                if (cameraModel != null && mediaCallback != null) {
                    mediaCallback.onError("没有图片！");
                }
                return;
            }
            String imgBase64 = null;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Both sides are divided by the larger ratio so the longer side becomes 240; for
            // example 480 by 320 gives ratios 2.0 and 1.33, so 2.0 is used and the result is 240
            // by 160.
            if (bitmapWidth > 240 || bitmapHeight > 240) {
                float scaleX = (float) (bitmapWidth / 240.0);
                float scaleY = (float) (bitmapHeight / 240.0);
                scaleX = scaleX >= scaleY ? scaleX : scaleY;
                Float newBitmapWidth = (new Float(bitmapWidth / scaleX));
                Float newBitmapHeight = (new Float(bitmapHeight / scaleX));
                bitmapWidth = newBitmapWidth.intValue();
                bitmapHeight = newBitmapHeight.intValue();
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);//参数true表示缩放时使用滤波
            imgBase64 = MediaHelper.bitmapToBase64(bitmap);
            // The Base64 image goes to mediaCallback, which starts handlerUploadImage.
            if (cameraModel != null && mediaCallback != null) {
                mediaCallback.onResult(imgBase64);
            }
        }
    }

    private void onResultLocationData(Intent data, int requestCode) {
        if (data != null) {

            //具体的参数  可以根据接口约定而定
            JSONObject resultData = new JSONObject();
            JSONObject result = new JSONObject();
            try {
                // Builds {"data":{"name":...,"address":...}}; JSONObject.put with a null value
                // leaves the key out, so a missing extra is simply absent.
                resultData.put("name", data.getStringExtra("name"));
                resultData.put("address", data.getStringExtra("address"));
                result.put("data", resultData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback is found by the fixed LOCATION_CODE stored in navigateToLocationInfo.
            IResultCallback iResultCallback = getCallbackWithCode(requestCode);


            String jsonStr = stringFilter(result.toString());
            if (!TextUtils.isEmpty(jsonStr) && iResultCallback != null) {
                iResultCallback.onResult(jsonStr);
                removeCallbackWithCode(requestCode);
            }
        }
    }

    /**
     * 处理二维码扫描结果
     *
     * @param data
     */
    private void onResultQRCode(Intent data) {
        // An empty scan result does not call the callback and leaves it stored.
        if (data != null) {
            String qrResult = data.getStringExtra("result");
            if (!TextUtils.isEmpty(qrResult)) {
                qrResult = stringFilter(qrResult);
                IResultCallback iResultCallback = getCallbackWithCode(Constants.RequestCode.REQ_QRCODE);
                if (iResultCallback != null) {
                    iResultCallback.onResult(qrResult);
                    removeCallbackWithCode(Constants.RequestCode.REQ_QRCODE);
                }
            }
        }
    }

    /**
     * Removes CRLF, LF and tab characters; other whitespace stays.
     */
    private String stringFilter(String str) {

        // 清除掉换行符和制表符
        return str.replace("\r\n", "").replace("\n", "").replace("\t", "");
    }

    /**
     * 返回的主要参数data
     *
     * @param data
     * @param code
     */
    private void onResultCommon(Intent data, int code) {
        if (data != null) {
            Bundle params = data.getExtras();
            if (params != null) {
                // Each extra becomes one JSON key; the callback is called and removed only when
                // one is stored for this request code.
                JSONObject obj = new JSONObject();
                // 包装Data
                for (String key : params.keySet()) {
                    try {
                        // parserCallback returns null for extras that are neither strings nor JSON
                        // values, such as ints or booleans, so put leaves those keys out.
                        obj.put(key, parserCallback(params.get(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                IResultCallback iResultCallback = getCallbackWithCode(code);
                String jsonResult = obj.toString();
                String jsonStr = stringFilter(jsonResult);
                if (!TextUtils.isEmpty(jsonStr) && iResultCallback != null) {
                    iResultCallback.onResult(jsonStr);
                    removeCallbackWithCode(code);
                }
            }
        }
    }

    private Object parserCallback(Object data) {
        Object result = null;
        // Strings holding a JSON object or array are parsed so they nest as JSON; other strings
        // stay as text, and any other type gives null.
        if (data instanceof JSONObject || data instanceof JSONArray) {
            result = data;
        } else if (data instanceof String) {
            try {
                Object obj = new JSONTokener((String) data).nextValue();
                result = obj instanceof JSONObject || obj instanceof JSONArray ? obj : data;
            } catch (JSONException e) {
                // 无法解析时保留原字符串
                result = data;
            }
        }
        return result;
    }
    //=================桥接处理[结束]================

}
