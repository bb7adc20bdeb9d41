package com.braletor.eagle.base.http.cache;

import android.content.Context;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.network.NetworkMonitor;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns the HTTP cache of the Api clients on and off. Both drop the Api's stored services, so the
 * next createApi builds clients with the new setting.
 */
public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();
    private Interceptor mStrategyInterceptor;

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param maxSize       the maximum size of the cache in bytes (folder "http" in the app's cache dir)
     * @param cacheStrategy how requests use the cache
     */
    public synchronized void enableCache(int maxSize, final CacheStrategy cacheStrategy) {
        Context context = BaseApplication.getDefault();
        final NetworkMonitor monitor = new NetworkMonitor(context);
        Api.getInstance().removeInterceptor(mStrategyInterceptor);
        mStrategyInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (cacheStrategy == CacheStrategy.NETWORK_ELSE_CACHE && !monitor.isConnected()) {
                    return chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
                }
                if (cacheStrategy == CacheStrategy.CACHE_ELSE_NETWORK) {
                    Response cached = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
                    // OkHttp answers 504 when a cache-only request finds nothing.
                    if (cached.code() != 504) {
                        return cached;
                    }
                    cached.close();
                }
                return chain.proceed(request);
            }
        };
        Api.getInstance().addInterceptor(mStrategyInterceptor);
        Api.getInstance().setNetCache(new Cache(new File(context.getCacheDir(), "http"), maxSize));
        Api.getInstance().clearAllApi();
    }

    public synchronized void disableCache() {
        Api.getInstance().removeInterceptor(mStrategyInterceptor);
        mStrategyInterceptor = null;
        Api.getInstance().setNetCache(null);
        Api.getInstance().clearAllApi();
    }
}
