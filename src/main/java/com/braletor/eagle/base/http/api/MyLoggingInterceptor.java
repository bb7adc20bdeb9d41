package com.braletor.eagle.base.http.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request and response line by line to the given logger, at the set level
 * (NONE by default). Api uses BODY in debug builds; its HttpLogger groups the lines per call.
 */
public class MyLoggingInterceptor implements Interceptor {
    private final HttpLoggingInterceptor mDelegate;

    public MyLoggingInterceptor(HttpLoggingInterceptor.Logger logger) {
        mDelegate = new HttpLoggingInterceptor(logger);
    }

    public MyLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        mDelegate.setLevel(level);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mDelegate.intercept(chain);
    }
}
