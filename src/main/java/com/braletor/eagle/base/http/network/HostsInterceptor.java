package com.braletor.eagle.base.http.network;

import com.braletor.eagle.base.utils.SettingsHolder;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request whose "host:port" is a key of the settings' "hosts" map (assets/config/settings.json,
 * e.g. {"203.0.113.10:8086": "127.0.0.1:8080"}) to the host and port it maps to, so the fixed
 * addresses the code names can be pointed at another server by a setting. Read on every request.
 */
public class HostsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        Object hosts = SettingsHolder.getInstance().getSettingValue("settings/hosts", "/");
        HttpUrl to = hosts instanceof JSONObject
                ? HttpUrl.parse("http://" + ((JSONObject) hosts).optString(url.host() + ":" + url.port())) : null;
        if (to == null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(url.newBuilder().host(to.host()).port(to.port()).build()).build());
    }
}
