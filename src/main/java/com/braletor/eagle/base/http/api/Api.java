/*
 * Builds and caches Retrofit services over OkHttp clients that share url rewriting, common
 * headers, cookies, debug logging and optional registered interceptors, all behind one
 * process-wide singleton. Callers register interceptors, a cache and monitors on the singleton
 * first. createApi then calls genericClient, which reads those settings when the client is built,
 * so interceptors registered later reach only services created afterwards or after clearAllApi.
 * Extra headers and the stored token, by contrast, are read on every request. applySchedulers
 * moves a service's observable to the io scheduler, turns null items into ApiException and
 * delivers results on the main thread, while HttpLogger gathers logging lines and prints each
 * request or response as one block.
 */
package com.braletor.eagle.base.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.CookieUtil;
import com.braletor.eagle.base.http.cache.CacheStrategy;
import com.braletor.eagle.base.http.cache.NetworkHelper;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.http.network.HostsInterceptor;
import com.braletor.eagle.base.http.network.NetworkStateInterceptor;
import com.braletor.eagle.base.http.responsemonitor.IResponseReporter;
import com.braletor.eagle.base.http.responsemonitor.ResponseMonitor;
import com.braletor.eagle.base.utils.JsonFormatter;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.orhanobut.logger.Logger;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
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
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @Description: create retrofit instance. Note that the same baseUrl in the same APP.
 */
public final class Api {
    /**
     * volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed instance, which double-checked locking needs.
     */
    private static volatile Api mApi;

    /**
     * Custom interceptor
     */
    private List<Interceptor> mExtInterceptorList;
    /**
     * Added as OkHttp network interceptors by genericClient, so they run only for calls that
     * actually reach the network.
     */
    private List<Interceptor> mExtNetworkInterceptorList;
    private Interceptor mResponseMonitor;
    private Interceptor mResponseReporter;
    private Interceptor mMockDataInterceptor;

    /**
     * Static and overwritten by every genericClient call, so it holds only the most recently built
     * client; each service keeps using the client it was created with.
     */
    private static OkHttpClient okHttpClient;
    private Cache cache;

    /**
     * Keyed by the optional tag followed by the service class name; filled by createApi when
     * useCache is true and emptied by clearAllApi.
     */
    public Map<String, Object> apis = new HashMap<>();
    private Map<String, Object> proxyApis = new HashMap<>();
    private Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private Converter.Factory scalarsConverterFactory = ScalarsConverterFactory.create();
    private CallAdapter.Factory rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create();
    /**
     * Read only while a client is built, so changing it affects only clients built afterwards.
     */
    public static int TIME_OUT_SECONDS = 20;
    private boolean formatLogJson = false;

    private Api() {
    }

    /**
     * Get single instance.
     *
     * @return Api
     */
    public static Api getInstance() {
        if (mApi == null) {
            synchronized (Api.class) {
                if (mApi == null) {
                    mApi = new Api();
                }
            }
        }
        return mApi;
    }

    /**
     * Output full json string.
     *
     * @param formatLogJson
     */
    public void setFormatLogJson(boolean formatLogJson) {
        // HttpLogger reads this flag at each print, so the change also applies to loggers that
        // already exist.
        this.formatLogJson = formatLogJson;
    }

    /**
     * Network cache,Strategy
     *
     * @param cache
     */
    public void setNetCache(Cache cache) {
        // Used only by clients built afterwards; while it is set, genericClient leaves out
        // NetworkStateInterceptor.
        this.cache = cache;
    }

    /**
     * Network cache,Strategy,This method is paired with {@link #disableCache()}
     *
     * @param maxSize       The maximum size in bytes of the cache
     * @param cacheStrategy The cache strategy
     */
    public void enableCache(int maxSize, CacheStrategy cacheStrategy) {
        // Delegates to NetworkHelper; nothing in this class's client building reads that setting.
        NetworkHelper.getInstance().enableCache(maxSize, cacheStrategy);
    }

    /**
     * Network cache,Strategy,This method is paired with {@link #enableCache(int maxSize,CacheStrategy cacheStrategy)}
     */
    public void disableCache() {
        NetworkHelper.getInstance().disableCache();
    }


    /**
     * @param interceptor Custom interceptor
     */
    public void addInterceptor(Interceptor interceptor) {
        // The list is created even when the argument is null, and a null interceptor is then
        // simply not added.
        if (mExtInterceptorList == null) {
            mExtInterceptorList = new ArrayList<>();
        }
        if (interceptor != null) {
            mExtInterceptorList.add(interceptor);
        }
    }

    public void addNetworkInterceptor(Interceptor interceptor) {
        if (mExtNetworkInterceptorList == null) {
            mExtNetworkInterceptorList = new ArrayList<>();
        }
        if (interceptor != null) {
            mExtNetworkInterceptorList.add(interceptor);
        }
    }

    /**
     * Sets the base url from the scheme, host and port of the given url, only if no base url is configured yet.
     *
     * @param baseUrl
     */
    public void fixBaseUrl(String baseUrl) {
        // Acts only while no base url is configured, so an existing value is never overwritten.
        if (TextUtils.isEmpty(BaseApplication.getDefault().getUrlConfig().getBASE_URL())) {
            StringBuilder builder = new StringBuilder();
            HttpUrl httpUrl = HttpUrl.parse(baseUrl);
            if (httpUrl != null) {
                builder.append(httpUrl.scheme()).append("://").append(httpUrl.host());
                if (httpUrl.port() > 0) {
                    builder.append(":").append(httpUrl.port()).append("/");
                }
                BaseApplication.getDefault().getUrlConfig().setBASE_URL(builder.toString());
            }
        }
    }

    /**
     * Used only in debug builds, because genericClient adds it inside the isDebug branch.
     */
    public void setMockDataInterceptor(Interceptor mockDataInterceptor) {
        mMockDataInterceptor = mockDataInterceptor;
    }

    public <T> T createApi(Class<T> clz) {
        // Uses the Gson converter and the configured base url, and reuses the instance stored
        // under the class name.
        return createApi(null, clz, null, false, null, true);
    }

    public <T> T createNewApi(Class<T> clz) {
        // Builds a fresh instance with its own client on every call and does not store it, so the
        // cached instance from createApi stays as it is.
        return createApi(null, clz, null, false, null, false);
    }

    public <T> T createStringApi(Class<T> clz) {
        // The "stringApi" tag keeps this instance apart from createApi's instance of the same
        // class.
        return createApi("stringApi", clz, null, true, null, true);
    }

    /**
     * @param tag             Prefix of the cache key, so that different tags give different instances.
     * @param clz             Retrofit service
     * @param converterFactor The converter used for serialization and deserialization of objects.
     * @param isScalars       true-> when you create a response with type String
     * @param baseUrl         baseUrl, the configured base url when empty
     * @param useCache        Reuse and store the created instance.
     * @param <T>
     * @return
     */
    public synchronized <T> T createApi(String tag, Class<T> clz, Converter.Factory converterFactor, boolean isScalars, String baseUrl, boolean useCache) {
        // For example, tag "stringApi" and a service class named UserService give the key
        // "stringApi" followed by that class's full name.
        String key = clz.getName();
        T t;
        if (!TextUtils.isEmpty(tag)) {
            key = tag + key;
        }
        if (useCache) {
            Object cacheObject = apis.get(key);
            // A cached instance is returned unchanged even when converterFactor, isScalars or
            // baseUrl differ from the call that first created it.
            if (cacheObject != null) {
                t = (T) cacheObject;
                return t;
            }

        }

        if (converterFactor == null) {
            converterFactor = gsonConverterFactory;

        }

        // Each cache miss calls genericClient and builds a new OkHttpClient, so every new service
        // gets its own client.
        Retrofit.Builder builder = new Retrofit.Builder().client(genericClient());
        // Retrofit tries converters in the order added, so the scalars converter handles String
        // and primitive types first and every other type falls through to converterFactor.
        if (isScalars) {
            builder.addConverterFactory(scalarsConverterFactory);
        }

        builder.addConverterFactory(converterFactor).addCallAdapterFactory(rxJava2CallAdapterFactory);

        if (!TextUtils.isEmpty(baseUrl)) {
            builder.baseUrl(baseUrl);
        } else {
            // Retrofit rejects a base url that cannot be parsed or whose path does not end in "/",
            // so the configured url must keep that form.
            builder.baseUrl(BaseApplication.getDefault().getUrlConfig().getBASE_URL());
        }
        t = builder.build().create(clz);
        if (useCache) {
            // The method is synchronized, so the lookup and this put happen as one step when
            // threads call it concurrently.
            apis.put(key, t);
        }
        return t;

    }

    public OkHttpClient genericClient() {
        try {
            String baseUrl = BaseApplication.getDefault().getUrlConfig().getBASE_URL();
            String host = baseUrl.substring(baseUrl.indexOf("://") + 3);
            host = host.substring(0,host.indexOf("/"));
            // The host names are handed to getHostnameVerifier, whose verifier checks each
            // connection with the platform default verifier.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .hostnameVerifier(getHostnameVerifier(new String[]{host,BaseApplication.getDefault().getUrlConfig().getBIZ_URL(),BaseApplication.getDefault().getUrlConfig().getMOBILE_URL()}))
                    .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new TokenHeaderInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            HttpUrl httpUrl = request.url();
                            // The url_name header chooses which configured root (base, biz or
                            // mobile) the request goes to; it is removed before the request is
                            // sent on.
                            List<String> urlNames = request.headers("url_name");
                            if(urlNames != null && urlNames.size() > 0){
                                newBuilder.removeHeader("url_name");
                                String urlName = urlNames.get(0);
                                String urlStr = httpUrl.url().toString();
                                // If the url starts with none of the three roots, noHost stays "",
                                // and a recognised url_name then sends the request to the bare
                                // root.
                                String noHost = "";
                                if(urlStr.contains(BaseApplication.getDefault().getUrlConfig().getBASE_URL())){
                                    noHost = urlStr.substring(BaseApplication.getDefault().getUrlConfig().getBASE_URL().length(), urlStr.length());
                                }else if(urlStr.contains(BaseApplication.getDefault().getUrlConfig().getBIZ_URL())){
                                    noHost = urlStr.substring(BaseApplication.getDefault().getUrlConfig().getBIZ_URL().length(), urlStr.length());
                                }else if(urlStr.contains(BaseApplication.getDefault().getUrlConfig().getMOBILE_URL())){
                                    noHost = urlStr.substring(BaseApplication.getDefault().getUrlConfig().getMOBILE_URL().length(), urlStr.length());
                                }
                                // An unrecognised url_name leaves the url as it was, but the
                                // header is still removed.
                                if("base".equals(urlName)){
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().getUrlConfig().getBASE_URL() + noHost);
                                }else if("biz".equals(urlName)){
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().getUrlConfig().getBIZ_URL() + noHost);
                                }else if("mobile".equals(urlName)){
                                    httpUrl = HttpUrl.parse(BaseApplication.getDefault().getUrlConfig().getMOBILE_URL() + noHost);
                                }
                                request = newBuilder.url(httpUrl.newBuilder().build()).build();
                                return chain.proceed(request);
                            }
                            // Without a url_name header the request continues with its url
                            // unchanged.
                            Request newRequest = newBuilder.url(httpUrl.newBuilder().build()).build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .addInterceptor(new HostsInterceptor())
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Cookies are stored per host through CookieUtil and sent back by the
                            // header interceptor below.
                            CookieUtil.saveCookies(cookies, url.host());
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            // Stored cookies are sent as a "Cookie" header by the interceptor below
                            return new ArrayList<>();
                        }
                    })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // These values are fetched on every request, so a change in
                            // RequestHeader or in the app language shows up on the next call.
                            Request.Builder requestBuilder = chain.request().newBuilder()
                                    .addHeader("deviceID", RequestHeader.getInstance().getDeviceID())
                                    .addHeader("phoneType", RequestHeader.getInstance().getPhoneType())
                                    .addHeader("phoneSystem", RequestHeader.getInstance().getPhoneSystem())
                                    .addHeader("appVersion", RequestHeader.getInstance().getAppVersion())
                                    .addHeader("apiVersion", RequestHeader.getInstance().getApiVersion())
                                    .addHeader("language", LanguageUtils.getLanguageSymbol(BaseApplication.getDefault()))
                                    .addHeader("Content-Type", "application/json;charset=utf-8");

                            // The cookie string for the request host comes from CookieUtil, and no
                            // Cookie header is added when it is empty.
                            String cookieStr = CookieUtil.getUnExpiredCookies(chain.request().url().host());
                            if (!TextUtils.isEmpty(cookieStr)) {
                                requestBuilder.addHeader("Cookie", cookieStr);
                            }
                            // Read on every request, so addHeader and removeHeader also affect
                            // clients that already exist. Entries are appended rather than
                            // replaced, so a key also set above is sent with both values.
                            for (Map.Entry<String, String> header : mExternalHeaders.entrySet()) {
                                requestBuilder.addHeader(header.getKey(), header.getValue());
                            }
                            return chain.proceed(requestBuilder.build());
                        }
                    });
            // Application interceptors run in the order added: url rewrite, hosts map, common headers,
            // logging, mock, monitor, reporter, custom ones, then network state. Logging sits
            // outside the mock interceptor, so mocked responses are still logged, and the monitor
            // and reporter see them too.
            if (SystemUtil.isDebug()) {
                MyLoggingInterceptor loggingInterceptor = new MyLoggingInterceptor(new HttpLogger());
                // BODY level logs headers and full bodies, and only in debug builds.
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);

                // A registered mock interceptor is skipped in release builds because it is added
                // only inside this debug branch.
                if (mMockDataInterceptor != null) {
                    builder.addInterceptor(mMockDataInterceptor);
                }
            }
            if (mResponseMonitor != null) {
                builder.addInterceptor(mResponseMonitor);
            }
            if (mResponseReporter != null) {
                builder.addInterceptor(mResponseReporter);
            }
            // OkHttp runs every application interceptor before any network interceptor, whatever
            // the order of these builder calls.
            if (mExtNetworkInterceptorList != null) {
                for (Interceptor extNetworkInterceptor : mExtNetworkInterceptorList) {
                    builder.addNetworkInterceptor(extNetworkInterceptor);
                }
            }
            if (mExtInterceptorList != null) {
                for (Interceptor extInterceptor : mExtInterceptorList) {
                    builder.addInterceptor(extInterceptor);
                }
            }
            // When a cache is set, NetworkStateInterceptor is not added at all.
            if (cache != null) {
                builder.cache(cache);
            } else {
                builder.addInterceptor(new NetworkStateInterceptor(BaseApplication.getDefault()));
            }

            okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            // Any failure while building, including the host parsing above, reaches the caller of
            // createApi as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The hosts array is accepted, but the returned verifier passes each hostname and session to
     * the platform default verifier.
     */
    protected HostnameVerifier getHostnameVerifier(final String[] hosts) {
        return new HostnameVerifier() {
            @Override public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }


    /**
     * Builds a socket factory that trusts only the certificates in the given raw resources, stored
     * in an in-memory key store under the aliases "0", "1" and so on. A null context throws, and
     * any other failure returns null.
     */
    protected SSLSocketFactory getSSLSocketFactory(Context context, int[] mRids) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        SSLSocketFactory socketFactory = null;

        try {
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");

            KeyStore keyStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null initialises an empty key store, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null, null);

            for (int i = 0; i < mRids.length; i++) {
                InputStream certificate = context.getResources()
                        .openRawResource(mRids[i]);
                keyStore.setCertificateEntry(String.valueOf(i),
                        certificateFactory.generateCertificate(certificate));

                if (certificate != null)
                    certificate.close();
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Null key managers mean no client certificate is offered; trust comes only from the
            // key store built above.
            sslContext.init(null, trustManagerFactory.getTrustManagers(),
                    new SecureRandom());

            socketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
        }

        return socketFactory;
    }

    /**
     * After this, the next createApi call rebuilds its client with the interceptors and settings
     * current at that time.
     */
    public synchronized void clearAllApi() {
        apis.clear();
        proxyApis.clear();
    }

    public synchronized void clearAllProxyApi() {
        proxyApis.clear();
    }

    /**
     * An empty key or value is ignored, which also keeps nulls out of the ConcurrentHashMap, since
     * it rejects null keys and values.
     */
    public void addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mExternalHeaders.put(key, value);
        }
    }
    /**
     * Initialised in the constructor even though it is declared below the methods. It is
     * concurrent because OkHttp threads iterate it while callers may be changing it.
     */
    public Map<String, String> mExternalHeaders = new ConcurrentHashMap<>();

    public void clearExternalHeaders() {
        mExternalHeaders.clear();
    }

    /**
     * An empty key returns "", while an unknown key returns null.
     */
    public String getHeader(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return mExternalHeaders.get(key);
    }

    public void removeHeader(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mExternalHeaders.remove(key);
    }


    /**
     * Removes the interceptor from both lists, but clients already built keep it.
     */
    public void removeInterceptor(Interceptor interceptor) {
        if (mExtInterceptorList != null) {
            mExtInterceptorList.remove(interceptor);
        }

        if (mExtNetworkInterceptorList != null) {
            mExtNetworkInterceptorList.remove(interceptor);
        }
    }

    /**
     * An empty key or null object is silently ignored, and an existing key is replaced.
     */
    public void putProxyApi(String key, Object proxyApi) {
        if (TextUtils.isEmpty(key) || proxyApi == null) {
            return;
        }
        proxyApis.put(key, proxyApi);
    }

    /**
     * Returns null when the key is empty, is not stored, or maps to an object that is not an
     * instance of clz; a null clz therefore always gives null.
     */
    public synchronized <T> T getProxyApi(String key, Class<T> clz) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object t = proxyApis.get(key);
        if (clz != null && clz.isInstance(t)) {
            return (T) t;
        }
        return null;
    }

    /**
     * Sets the stored token as the "token" header of each request.
     */
    public class TokenHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Read from shared preferences on every request, so a newly stored token applies at
            // once; header() replaces any token header the request already has.
            String token = SharePreUtil.getString("token", BaseApplication.getDefault(), "token");
            Request request = chain.request().newBuilder().header("token", token).build();
            return chain.proceed(request);
        }
    }

    /**
     * Sets an interceptor that monitors responses.
     *
     * @param responseMonitor
     */
    public void addResponseMonitor(Interceptor responseMonitor) {
        // Only one monitor is kept, so each call replaces the previous one.
        this.mResponseMonitor = responseMonitor;
    }

    /**
     * Network conditions reported, optional.Refer to {@link ResponseMonitor}
     */
    public void addResponseReporter() {
        addResponseReporter(IResponseReporter.DEFAULT);
    }

    /**
     * Network conditions reported, optional.Refer to {@link ResponseMonitor}
     *
     * @param reporter
     */
    public void addResponseReporter(IResponseReporter reporter) {
        // Each call replaces the previous reporter with a new ResponseMonitor wrapping the given
        // reporter.
        mResponseReporter = new ResponseMonitor(reporter);
    }

    /**
     * Subscribes on the io scheduler, passes each item through {@link #flatResponse(Object)} and observes on the main
     * thread. flatResponse comes before observeOn, which rejects the null item of an empty ("null") body.
     *
     * @param observable
     * @param <T>
     * @return
     */
    public <T> Observable<T> applySchedulers(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<T, Observable<T>>() {
                    @Override
                    public Observable<T> apply(T t) throws Exception {
                        return flatResponse(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the given value, or an {@link ApiException} when it is null.
     *
     * @param t
     * @param <T>
     * @return
     */
    public <T> Observable<T> flatResponse(final T t) {
        // The subscribe body runs once for each subscriber, emitting at most one item.
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                L.d("ApiFactory", "Api flatResponse:call");
                if (t != null) {
                    if (!e.isDisposed()) {
                        e.onNext(t);
                    }
                } else {
                    if (!e.isDisposed()) {
                        // A null item becomes error code "11" with the app's parse_json_error
                        // message.
                        e.onError(new ApiException("11", BaseApplication.getDefault().getString(R.string.parse_json_error)));
                    }
                }
                // After onError, RxJava's emitter is already disposed, so this check skips
                // onComplete; a non-null value emits one item and then completes.
                if (!e.isDisposed()) {
                    e.onComplete();
                }

            }
        });
    }

    /**
     * A new logger is created for each client built in debug mode, so its uuid tells apart the log
     * lines of different clients.
     */
    public class HttpLogger implements HttpLoggingInterceptor.Logger {
        private StringBuilder mMessage = new StringBuilder();
        UUID uuid = UUID.randomUUID();

        @Override
        public void log(String message) {
            // The buffer is reset only at the start of a POST request or a 200 response, so lines
            // from other requests, GET ones included, remain until the next reset and can appear
            // in a later printed block.
            if (message.startsWith("--> POST")) {
                mMessage.setLength(0);
            } else if (message.startsWith("<-- 200")) {
                mMessage.setLength(0);
            }

            // Every line is buffered with a trailing newline, so a printed block keeps one logged
            // line per row.
            mMessage.append(message.concat("\n"));
            // When the response is complete, print it
            if (message.startsWith("<-- END HTTP")) {
                L.e("EAGLE_BASE_HttpLogger", uuid.toString() + "-->message" + message);
                realLogOutPut(mMessage.toString());
            } else if (message.startsWith("--> END POST")) {
                // When the request is complete, print it
                L.e("EAGLE_BASE_HttpLogger", uuid.toString() + "-->message" + message);
                realLogOutPut(mMessage.toString());
            }
        }

        private void realLogOutPut(String originMessage) {
            String printLog = originMessage;
            // If formatting throws, the stack trace is printed and the raw text is logged instead.
            if (formatLogJson) {
                try {
                    printLog = JsonFormatter.formatJson(originMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.d(printLog);
        }

        /**
         * Clears the buffer so that the next printed block starts with the following line.
         */
        public synchronized void setStart() {
            mMessage.setLength(0);
        }
    }
}
