/*
 * Retrofit interface with one POST that sends LogParams as the body and returns the reply envelope
 * as an Observable.
 */
package com.braletor.eagle.base.logutil;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogUploadApi {
    @POST("http://203.0.113.10:8086/LogServe/LogUpload")
    Observable<ApiResponse<Object>> uploadLog(@Body LogParams logParams);
}
