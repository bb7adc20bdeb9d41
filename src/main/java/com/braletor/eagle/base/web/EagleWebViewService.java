/*
 * Retrofit endpoints for page fetches: a GET with a full url plus a query map, and a POST with a
 * raw body, each returning the response body as an Observable String.
 */
package com.braletor.eagle.base.web;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface EagleWebViewService {
    @GET
    Observable<String> fetchService(@Url String url, @QueryMap Map<String, String> params);

    @POST
    Observable<String> postService(@Url String url, @Body RequestBody body);

}
