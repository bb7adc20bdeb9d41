/*
 * Built once from a Builder, the bridge runs two paths. Incoming, a prompt text or navigated URL
 * goes through handleMessage, which parses it, looks up the methods registered under its handler
 * name, picks the best-scoring overload for each registered object and invokes it; a
 * @ParamCallback proxy later replies through sendToJS. Outgoing, createInvokeJSCommand proxies
 * turn method calls into request messages, also delivered by sendToJS on the main thread.
 * Registration happens only in the constructor, so the handler table is fixed once create()
 * returns.
 */
package com.braletor.eagle.base.web.bridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.braletor.eagle.base.web.bridge.annotation.InvokeJSInterface;
import com.braletor.eagle.base.web.bridge.annotation.JavaInterface4JS;
import com.braletor.eagle.base.web.bridge.exception.SimpleJSBridgeException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge between a WebView's JS and Java objects.
 * <p>
 * JS to Java: the page calls prompt() with a message, either the JSON text
 * {"handlerName": name, "callbackId": id, "data": {...}} or that JSON (optionally URL-encoded)
 * after "scheme://host?". The bridge installs its own WebChromeClient that takes these prompts and
 * hands everything else to the client given to the Builder. A page may also navigate to
 * "scheme://host?message": the WebView's client hands such URLs to handleMessage.
 * Each registered object that has a method annotated @JavaInterface4JS(name) gets the call
 * (among its overloads, the one whose @Param keys fit the data best); a @ParamCallback argument answers with
 * {"responseId": id, "data": {status, msg, content}}.
 * <p>
 * Java to JS: createInvokeJSCommand returns a proxy whose @InvokeJSInterface(name) methods send
 * {"handlerName": name, "data": {@Param key: value}}. Every message to JS is evaluated as
 * jsMethodName4Java(message).
 */
public class SimpleJavaJsBridge {
    private static final String TAG = "SimpleJavaJsBridge";

    private final WebView mWebView;
    private final String mJSMethodName4Java;
    private final String mProtocol;
    /**
     * Bridge-level Params serves only as a factory for per-method Params, which all carry this
     * bridge for sending responses.
     */
    private final Params mParams = new Params(this);
    /**
     * Handler name to every annotated method with that name across all registered objects, in
     * registration order; filled only by the constructor and read by handleMessage.
     */
    private final Map<String, List<JavaMethod>> mJavaMethods = new HashMap<>();

    private SimpleJavaJsBridge(Builder builder) {
        mWebView = builder.mWebView;
        mJSMethodName4Java = builder.mJSMethodName4Java;
        mProtocol = builder.mScheme + "://" + builder.mHost;
        for (Object javaInterface : builder.mJavaInterfaces) {
            register(javaInterface);
        }
        // The bridge replaces any chrome client already on the WebView; without one from the
        // Builder, a plain WebChromeClient supplies the default behaviour for forwarded callbacks.
        WebChromeClient client = builder.mWebChromeClient != null ? builder.mWebChromeClient : new WebChromeClient();
        mWebView.setWebChromeClient(new BridgeChromeClient(client));
    }

    /**
     * A proxy of the interface: each @InvokeJSInterface method sends its call to JS. Other methods
     * do nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> T createInvokeJSCommand(Class<T> clazz) {
        // Proxies can only implement interfaces, so a class or null fails here rather than on
        // first use.
        if (clazz == null || !clazz.isInterface()) {
            throw new SimpleJSBridgeException("createInvokeJSCommand needs an interface");
        }
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, method, args, clazz.getName() + " for JS");
            }
            // Every call returns null, so these interface methods should return void or an object
            // type.
            InvokeJSInterface invoke = method.getAnnotation(InvokeJSInterface.class);
            if (invoke != null) {
                RequestResponseBuilder request = new RequestResponseBuilder().setHandlerName(invoke.value());
                // Params are rebuilt by reflection on every call; args is null for a method with
                // no parameters, hence the empty array.
                mParams.createParams(method).putParamValues(request, args == null ? new Object[0] : args);
                sendToJS(request);
            }
            return null;
        });
    }

    /**
     * Evaluates jsMethodName4Java(message) in the WebView, on the main thread.
     */
    void sendToJS(RequestResponseBuilder message) {
        // The message JSON is the call's single argument, e.g.
        // handler({"handlerName":"share","data":{"title":"x"}}).
        final String script = mJSMethodName4Java + "(" + message + ");";
        // evaluateJavascript runs on the UI thread; calls from other threads, such as a callback
        // answered from a worker, are posted through the WebView.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mWebView.post(() -> mWebView.evaluateJavascript(script, null));
        }
    }

    private void register(Object javaInterface) {
        // getMethods lists public methods only, inherited ones included, so a non-public annotated
        // method is never registered.
        for (Method method : javaInterface.getClass().getMethods()) {
            JavaInterface4JS annotation = method.getAnnotation(JavaInterface4JS.class);
            if (annotation == null) continue;
            // setAccessible lets a public method declared in a non-public class be invoked
            // reflectively.
            method.setAccessible(true);
            Params params = mParams.createParams(method);
            // Overloads of one object and methods of different objects that share a name all go
            // into the same list.
            List<JavaMethod> list = mJavaMethods.get(annotation.value());
            if (list == null) {
                list = new ArrayList<>();
                mJavaMethods.put(annotation.value(), list);
            }
            // The entry keeps params beside the handler so handleMessage can score overloads
            // without invoking them.
            list.add(new JavaMethod(javaInterface, new MethodHandler(javaInterface, method, params), params));
        }
    }

    /**
     * Handles a prompt message, or a URL the page navigates to. Returns false when it is not a
     * bridge message.
     */
    public boolean handleMessage(String message) {
        // parseMessage returns null for anything not shaped like a bridge message, so the chrome
        // client falls back to the page's own prompt handling.
        JSONObject json = parseMessage(message);
        if (json == null) {
            return false;
        }
        RequestResponseBuilder request = new RequestResponseBuilder(json);
        String handlerName = request.getHandlerName();
        // Messages with a responseId but no handlerName still return true, which consumes the
        // prompt so no dialog appears.
        if (TextUtils.isEmpty(handlerName)) {
            // a response from JS: no Java call waits for one
            return true;
        }
        List<JavaMethod> methods = mJavaMethods.get(handlerName);
        if (methods == null) {
            Log.w(TAG, "no Java method for " + handlerName);
            // An unknown handler still returns true: the text was a bridge message and must not
            // reach the page's prompt handler.
            return true;
        }
        JSONObject data = request.getData();
        // One winner per owning object, so each registered object with the name is called once, in
        // registration order. Only a strictly higher score replaces the current choice, so ties
        // keep the earlier method; e.g. overloads scoring -999 and 1 for the same data pick the
        // second.
        Map<Object, JavaMethod> best = new LinkedHashMap<>();
        for (JavaMethod method : methods) {
            JavaMethod current = best.get(method.owner);
            if (current == null || method.params.matchScore(data) > current.params.matchScore(data)) {
                best.put(method.owner, method);
            }
        }
        for (JavaMethod method : best.values()) {
            try {
                // A failing handler is logged and the remaining owners still run; only
                // RuntimeException is caught here.
                method.handler.invoke(request);
            } catch (RuntimeException e) {
                Log.e(TAG, "calling " + handlerName + " failed", e);
            }
        }
        return true;
    }

    private JSONObject parseMessage(String message) {
        if (message == null) {
            return null;
        }
        String text = message.trim();
        if (text.startsWith(mProtocol)) {
            int query = text.indexOf('?');
            text = query < 0 ? "" : text.substring(query + 1);
            // Text already starting with '{' is used as is; anything else is URL-decoded, which
            // also turns '+' into a space.
            if (!text.startsWith("{")) {
                try {
                    text = URLDecoder.decode(text, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        } else if (!text.startsWith("{")) {
            // Plain prompt text must itself start with '{'; ordinary prompt() dialogs of the page
            // leave here.
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Only objects carrying handlerName or responseId count; other JSON passed to prompt()
            // goes to the page's client.
            if (json.has(RequestResponseBuilder.HANDLER_NAME) || json.has(RequestResponseBuilder.RESPONSE_ID)) {
                return json;
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad bridge message: " + message);
        }
        return null;
    }

    /**
     * For proxies, equals is identity and hashCode the identity hash; the only other Object method
     * a proxy dispatches is toString, which returns the given label.
     */
    static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return name;
        }
    }

    /**
     * One registered handler: owner groups overloads per object in handleMessage, params scores
     * them and handler performs the call.
     */
    private static class JavaMethod {
        final Object owner;
        final MethodHandler handler;
        final Params params;

        JavaMethod(Object owner, MethodHandler handler, Params params) {
            this.owner = owner;
            this.handler = handler;
            this.params = params;
        }
    }

    /**
     * Takes the bridge's prompts and passes every other callback to the page's own chrome client.
     */
    private class BridgeChromeClient extends WebChromeClient {
        private final WebChromeClient mClient;

        BridgeChromeClient(WebChromeClient client) {
            mClient = client;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // result.confirm("") completes the page's prompt() call with an empty string and no
            // dialog; returning true tells the WebView the prompt is handled.
            if (handleMessage(message)) {
                result.confirm("");
                return true;
            }
            return mClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * The remaining overrides only forward to the page's client; a callback not overridden
         * here gets WebChromeClient's default behaviour, not the wrapped client's.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mClient.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mClient.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            mClient.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return mClient.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return mClient.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return mClient.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return mClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mClient.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            mClient.onHideCustomView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            mClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            mClient.onPermissionRequest(request);
        }

        @Override
        public void onCloseWindow(WebView window) {
            mClient.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return mClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return mClient.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            mClient.onPermissionRequestCanceled(request);
        }
    }

    /**
     * create() throws SimpleJSBridgeException unless the WebView, the JS function name and both
     * protocol parts are set.
     */
    public static class Builder {
        /**
         * Kept in the order added, which decides which object's handler runs first for a shared
         * name.
         */
        private final List<Object> mJavaInterfaces = new ArrayList<>();
        private WebView mWebView;
        private WebChromeClient mWebChromeClient;
        private String mJSMethodName4Java;
        private String mScheme;
        private String mHost;

        /**
         * An object whose @JavaInterface4JS methods JS may call. Null is ignored.
         */
        public Builder addJavaInterface4JS(Object javaInterface) {
            if (javaInterface != null) {
                mJavaInterfaces.add(javaInterface);
            }
            return this;
        }

        public Builder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        /**
         * The page's own chrome client; the bridge wraps it.
         */
        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            mWebChromeClient = webChromeClient;
            return this;
        }

        /**
         * The JS function that receives every message from Java, e.g. "EagleBridge._callJsHandlerFromNative".
         */
        public Builder setJSMethodName4Java(String jsMethodName4Java) {
            mJSMethodName4Java = jsMethodName4Java;
            return this;
        }

        /**
         * Messages from JS may come as scheme://host?message.
         */
        public Builder setProtocol(String scheme, String host) {
            mScheme = scheme;
            mHost = host;
            return this;
        }

        /**
         * Creating the bridge installs its chrome client on the WebView, so the page's own client
         * must be given through setWebChromeClient beforehand, not set on the WebView afterwards.
         */
        public SimpleJavaJsBridge create() {
            if (mWebView == null) {
                throw new SimpleJSBridgeException("setWebView was not called");
            }
            if (TextUtils.isEmpty(mJSMethodName4Java)) {
                throw new SimpleJSBridgeException("setJSMethodName4Java was not called");
            }
            if (TextUtils.isEmpty(mScheme) || TextUtils.isEmpty(mHost)) {
                throw new SimpleJSBridgeException("setProtocol was not called");
            }
            return new SimpleJavaJsBridge(this);
        }
    }
}
