/*
 * OkHttp interceptor that stops a request before it is sent when NetworkMonitor reports no
 * connection, throwing ApiException with code "400" and the localized network error text;
 * otherwise it passes the original request down the chain unchanged.
 */
package com.braletor.eagle.base.http.network;

import android.content.Context;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.converters.ApiException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkStateInterceptor implements Interceptor {
    NetworkMonitor mMonitor;

    public NetworkStateInterceptor(Context context) {
        this.mMonitor = new NetworkMonitor(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!mMonitor.isConnected()) {
            throw new ApiException("400", BaseApplication.getDefault().getString(R.string.network_error));
        }
        Request original = chain.request();
        return chain.proceed(original);
    }
}
