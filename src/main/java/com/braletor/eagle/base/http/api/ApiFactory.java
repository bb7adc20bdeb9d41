/*
 * Creates Retrofit service proxies over an OkHttpClient that sends each request to the base, biz
 * or mobile root from UrlConfig, adds device, token and JSON headers, attaches no cookies and logs
 * bodies in debug builds. Each createApi variant calls genericClient, which builds a fresh client
 * every time; the first two variants keep the resulting proxy in apis. applySchedulers and
 * flatResponse move RxJava 2 streams between the io and main threads and turn a null response into
 * an ApiException. The setObservable overloads do the same threading for RxJava 1 streams and
 * forward events to an RxCallback. HttpInterceptor reports non-200 status codes to mHandler, and
 * RequestHeader must be initialised before any request because its values fill the common headers.
 */
package com.braletor.eagle.base.http.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.Constants;
import com.braletor.eagle.base.http.ProgressSubscriber;
import com.braletor.eagle.base.http.callbacks.RxCallback;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.http.network.NetworkStateInterceptor;
import com.braletor.eagle.base.model.UrlConfig;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Retrofit proxies that share one configured OkHttpClient setup. Proxies from
 * createApi(Class) and createApi(Class, int) are cached in apis by class name, with string-type
 * proxies kept under their own key.
 */
public class ApiFactory {
    /**
     * Created on the first getInstance call and kept for the life of the process; getInstance
     * checks and assigns it without locking.
     */
    private static ApiFactory instance;
    /**
     * Overwritten by every genericClient call with the newest client; nothing in this class reads
     * it back.
     */
    private static OkHttpClient okHttpClient;
    /**
     * These converter and call-adapter factories are created once and reused by every Retrofit
     * builder in this class.
     */
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static Converter.Factory scalarsConverterFactory = ScalarsConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    /**
     * Proxy cache keyed by class name, or by class name plus "#" plus type for string-type
     * proxies. createApi(Class) and createApi(Class, int) with a non-string type share the same
     * key, so whichever builds first is returned by both.
     */
    public Map<String, Object> apis = new HashMap<String, Object>();
    /**
     * Receives HttpInterceptor's status messages. The no-argument Handler binds to the looper of
     * the thread that constructs ApiFactory, so messages are handled there and not on OkHttp's
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what is 1 for 5xx codes and 0 for 4xx and for any other non-200 code; arg1 carries
            // the status code itself.
            switch (msg.what) {
                case 0:

                    break;
                case 1:

                    break;
            }
        }
    };

    /**
     * Joins cookies in Cookie-header form: cookies a=1 and b=2 give "a=1; b=2", with the separator
     * added only between items. An empty list gives "".
     */
    public static String getCookies(List<Cookie> cookies) {
        String cookie = "";
        for (int i = 0; i < cookies.size(); i++) {
            Cookie item = cookies.get(i);
            cookie += item.name() + "=" + item.value();
            if (i < cookies.size() - 1) {
                cookie += "; ";
            }
        }
        return cookie;
    }

    /**
     * Accepts a host only when it equals one of hostName, ignoring case, so "API.Host" matches
     * "api.host". An empty array rejects every host.
     */
    protected static HostnameVerifier getHostnameVerifier(final String[] hostName) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean ret = false;
                for (String host : hostName) {
                    if (host.equalsIgnoreCase(hostname)) {
                        ret = true;
                    }
                }
                return ret;
            }
        };
    }

    public static ApiFactory getInstance() {
        if (instance == null) {
            instance = new ApiFactory();
        }
        return instance;
    }

    /**
     * @param observable Observable<T>被观察者, 想要执行的方法
     */
    public <T> Observable<T> applySchedulers(Observable<T> observable) {
        // Work is subscribed on the io scheduler and results are observed on the Android main
        // thread. Each item then goes through flatResponse, so a null response reaches subscribers
        // as an error.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<T, Observable<T>>() {
                    @Override
                    public Observable<T> apply(T response) {
                        return flatResponse(response);
                    }
                });
    }

    /**
     * 返回一个强大的代理对象,实现对任意的调用都进行拦截
     */
    public <T> T createApi(final Class<T> apiClass) {
        // A cache hit returns the earlier proxy without rereading BASE_URL, so a base URL set
        // later by fixBaseUrl only affects proxies that are not yet built.
        String clsname = apiClass.getName();
        Object apiObj = apis.get(clsname);
        if (apiObj == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(genericClient())
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory);
            if (!TextUtils.isEmpty(BaseApplication.getDefault().getUrlConfig().getBASE_URL())) {
                builder.baseUrl(BaseApplication.getDefault().getUrlConfig().getBASE_URL());
            } else {
                builder.baseUrl("");
            }
            apiObj = builder.build().create(apiClass);
            apis.put(clsname, apiObj);
        }
        return (T) apiObj;
    }

    /**
     * Fills BASE_URL only while it is still empty, keeping the scheme, host and port of url and
     * dropping its path. An unparsable url leaves the config unchanged.
     */
    public void fixBaseUrl(String url) {
        if (TextUtils.isEmpty(BaseApplication.getDefault().getUrlConfig().getBASE_URL())) {
            StringBuilder sb = new StringBuilder();
            HttpUrl baseURL = HttpUrl.parse(url);
            if (baseURL != null) {
                sb.append(baseURL.scheme());
                sb.append("://");
                sb.append(baseURL.host());
                if (baseURL.port() > 0) {
                    sb.append(":");
                    sb.append(baseURL.port());
                    sb.append("/");
                }
                BaseApplication.getDefault().getUrlConfig().setBASE_URL(sb.toString());
            }
        }
    }

    /**
     * Wraps a single value: a non-null response is emitted and followed by completion. A null
     * response becomes an ApiException with code "11", meaning unparsable or empty JSON. Each emit
     * first checks isDisposed, so nothing is sent to a disposed subscriber.
     */
    public <T> Observable<T> flatResponse(final T response) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                L.d("ApiFactory","Api flatResponse:call");
                if (response != null) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(response);
                    }
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ApiException("11", "解析json错误或者服务器返回空的json"));
                    }
                }
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        });

    }

    /**
     * 创建 OkHttpClient
     */
    public OkHttpClient genericClient() {
        // Any failure while setting up TLS is rethrown as a RuntimeException, so the calling
        // createApi throws instead of returning a proxy.
        try {
            // Use the platform's default trust managers
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // OkHttp runs application interceptors in the order they are added: network state,
            // HttpInterceptor, URL rewrite, then common headers. The token network interceptor
            // runs after all of them, just before the request goes on the wire.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory)
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    //添加TokenHeaderInterceptor拦截器，增加自定义的Token
                    .addNetworkInterceptor(new TokenHeaderInterceptor())
                    //网络状态拦截器
                    .addInterceptor(new NetworkStateInterceptor(BaseApplication.getDefault()))
                    //记录响应码
                    .addInterceptor(new HttpInterceptor())
                    //添加自定义的拦截器，这里是进行了URL的重定向与改变 （支持多个baseUrl）
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            HttpUrl httpUrl = request.url();
                            // A service method picks its root by sending a "url_name" header of
                            // "base", "biz" or "mobile". The header is stripped before the request
                            // continues.
                            List<String> headerName = request.headers("url_name");
                            if (headerName != null && headerName.size() > 0) {
                                newBuilder.removeHeader("url_name");//删除自定义的消息头
                                String urlName = headerName.get(0);
                                String path = "";
                                String orgUrl = httpUrl.url().toString();
                                // The path is found by checking the BASE, BIZ and MOBILE roots in
                                // that order and cutting the matched root's length off the front.
                                // For example, with a 20-character BASE_URL followed by
                                // "user/info", substring(20) gives "user/info". When no root is
                                // contained, path stays "", so the rewrite points at the bare
                                // root.
                                if (orgUrl.contains(BaseApplication.getDefault().
                                        getUrlConfig().getBASE_URL())) {
                                    int ii = BaseApplication.getDefault().
                                            getUrlConfig().getBASE_URL().length();
                                    int jj = orgUrl.length();
                                    path = orgUrl.substring(ii, jj);

                                } else if (orgUrl.contains(BaseApplication.getDefault().
                                        getUrlConfig().getBIZ_URL())) {
                                    int ii = BaseApplication.getDefault().
                                            getUrlConfig().getBIZ_URL().length();
                                    int jj = orgUrl.length();
                                    path = orgUrl.substring(ii, jj);

                                } else if (orgUrl.contains(BaseApplication.getDefault().
                                        getUrlConfig().getMOBILE_URL())) {
                                    int ii = BaseApplication.getDefault().
                                            getUrlConfig().getMOBILE_URL().length();
                                    int jj = orgUrl.length();
                                    path = orgUrl.substring(ii, jj);

                                }
                                // An unrecognised url_name value leaves httpUrl as the original
                                // URL. The chosen root plus path must parse, because HttpUrl.parse
                                // returns null for bad input.
                                if ("base".equals(urlName)) {
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().
                                            getUrlConfig().getBASE_URL() + path);
                                } else if ("biz".equals(urlName)) {
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().
                                            getUrlConfig().getBIZ_URL() + path);
                                } else if ("mobile".equals(urlName)) {
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().
                                            getUrlConfig().getMOBILE_URL() + path);
                                }
                                Request newRequest = newBuilder.url(httpUrl.newBuilder()
                                        .build()).build();
                                return chain.proceed(newRequest);
                            }
                            // Requests without a url_name header pass on unchanged apart from a
                            // rebuilt URL.
                            Request newRequest = newBuilder.url(httpUrl.newBuilder().build()).build();
                            return chain.proceed(newRequest);

                        }
                    })
                    //不保存Cookies，请求时不携带Cookies
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            getCookies(cookies);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = new ArrayList<>();
                            return cookies;
                        }
                    })
                    //为所有请求添加请求头header
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // addHeader appends rather than replaces, so a service method that
                            // declares any of these headers sends two values. The values come from
                            // RequestHeader, which must be initialised first, because OkHttp
                            // rejects a null header value with an exception.
                            return chain.proceed(chain.request().newBuilder()
                                    .addHeader("deviceID",
                                            RequestHeader.getInstance().getDeviceID())
                                    .addHeader("phoneType",
                                            RequestHeader.getInstance().getPhoneType())
                                    .addHeader("phoneSystem",
                                            RequestHeader.getInstance().getPhoneSystem())
                                    .addHeader("appVersion",
                                            RequestHeader.getInstance().getAppVersion())
                                    .addHeader("apiVersion",
                                            RequestHeader.getInstance().getApiVersion())
                                    .addHeader("Content-Type", "application/json;charset=utf-8")
                                    .build());
                        }
                    });
            // Body-level logging is added after the other application interceptors. It therefore
            // shows the rewritten URL and the common headers, but not the token header added later
            // by the network interceptor.
            if (SystemUtil.isDebug()) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(httpLoggingInterceptor);
            }
            ApiFactory.okHttpClient = builder.build();
            return ApiFactory.okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an SSL socket factory that trusts only the X.509 certificates in the given raw
     * resources, stored under aliases "0", "1" and so on in an empty default-type KeyStore. A null
     * context throws NullPointerException. Any other failure, such as an unreadable resource or a
     * bad certificate, returns null.
     */
    protected SSLSocketFactory getSSLSocketFactory(Context context, int[] certificates) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                InputStream certificate = context.getResources().openRawResource(certificates[i]);
                keyStore.setCertificateEntry(String.valueOf(i), certificateFactory
                        .generateCertificate(certificate));
                if (certificate != null) {
                    certificate.close();
                }
            }
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Bridges an RxJava 1 observable: it subscribes on io and delivers on the main thread.
     * ProgressSubscriber handles completion and errors first, and each is then forwarded to
     * callback; onNext goes straight to callback. Returns this for chaining, but the subscription
     * is not kept, so it cannot be cancelled through this class.
     */
    public <V> ApiFactory setObservable(Context mContext, rx.Observable<V> objectObservable, final RxCallback<V> callback) {
        objectObservable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<V>(mContext) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(V v) {
                        callback.onNext(v);
                    }
                });
        return this;
    }

    /**
     * Same flow as the other overload, but passes showProgress and showErrorMessage on to
     * ProgressSubscriber.
     */
    public <V> ApiFactory setObservable(Context mContext, rx.Observable<V> objectObservable, boolean showProgress,
                                        boolean showErrorMessage, final RxCallback<V> callback) {
        objectObservable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<V>(mContext, showProgress, showErrorMessage) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(V v) {
                        callback.onNext(v);
                    }
                });
        return this;
    }

    /**
     * 返回一个强大的代理对象,实现对任意的调用都进行拦截
     */
    public <T> T createApi(final Class<T> apiClass, int type) {
        // String-type proxies get their own key, so one interface can be cached once with scalars
        // and once without.
        String clsname = type == Constants.TYPE_STRING ? apiClass.getName() + "#" + type
                : apiClass.getName();
        Object apiObj = apis.get(clsname);
        if (apiObj == null) {
            UrlConfig config = BaseApplication.getDefault().getUrlConfig();
            Converter.Factory gsonConverterFactory = ApiFactory.gsonConverterFactory;
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(genericClient());
            if (!TextUtils.isEmpty(config.getBASE_URL())) {
                builder.baseUrl(config.getBASE_URL());
            } else {
                builder.baseUrl("");
            }
            // The scalars converter is added before Gson, and Retrofit tries converters in the
            // order added. String and primitive bodies are therefore read as plain text instead of
            // being parsed as JSON.
            if (type == Constants.TYPE_STRING) {
                builder.addConverterFactory(scalarsConverterFactory);
            }
            builder.addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(rxJavaCallAdapterFactory);
            apiObj = builder.build().create(apiClass);
            apis.put(clsname, apiObj);
        }
        return (T) apiObj;
    }

    /**
     * Builds a new client and proxy on every call, without caching; ctx is not used.
     */
    public <T> T createApi(final Class<T> apiClass, Context ctx) {
        Converter.Factory gsonConverterFactory = ApiFactory.gsonConverterFactory;
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(genericClient())
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory);
        if (!TextUtils.isEmpty(BaseApplication.getDefault().getUrlConfig().getBASE_URL())) {
            builder.baseUrl(BaseApplication.getDefault().getUrlConfig().getBASE_URL());
        } else {
            builder.baseUrl("");
        }

        return  builder.build().create(apiClass);
    }

    /**
     *  网络拦截器, 用于打印响应码 Log
     */
    public class HttpInterceptor implements Interceptor {

        /**
         * Returns the response unchanged and only reports its status code.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());
            int code = response.code();
            L.e("HttpInterceptor", "code:" + code);
            // Message.obtain yields what 0, so codes such as 201 or 304 are also reported as what
            // 0, the same as 4xx codes.
            if (code != 200) {
                Message message = Message.obtain();
                if (code >= 400 && code < 500) {
                    message.what = 0;
                } else if (code >= 500 && code < 600) {
                    message.what = 1;
                }
                message.arg1 = code;
                mHandler.sendMessage(message);
            }
            return response;
        }
    }

    /**
     * 添加 Token 请求头的拦截器
     */
    public class TokenHeaderInterceptor implements Interceptor {

        /**
         * Runs as a network interceptor, so every network attempt gets the token, including
         * redirects and retries. header() replaces any token header already set.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The stored value must not be null, because OkHttp's header() throws on a null value.
            String token = SharePreUtil.getString("token", BaseApplication.getDefault(),
                    "token");
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .header("token", token);
            return chain.proceed(requestBuilder.build());
        }
    }
}
