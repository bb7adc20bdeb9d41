/*
 * Turns an RxJava stream into two hooks: each item goes to safeOnNext, and any error, whether
 * raised by the stream or thrown by safeOnNext, becomes a string code and a localized message
 * passed to onFailure. Both paths end in onComplete, which runs onFinish and then disposes the
 * observer, so onFinish runs after success and after failure alike. Subclasses must implement
 * onFinish and may override safeOnNext and onFailure, which do nothing by default.
 */
package com.braletor.eagle.base.http.callbacks;

import android.text.TextUtils;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.L;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.observers.DisposableObserver;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * the base callback that implies the normal  complete logic and exception handler for observer
 *
 */
public abstract class BaseApiCallback<T> extends DisposableObserver<T> {

    public BaseApiCallback() {
        super();
    }

    @Override
    public void onNext(T t) {
        // An exception from a subclass's data handling is sent through the same mapping as a
        // network error, so it reaches onFailure instead of escaping the stream.
        try {
            safeOnNext(t);
        } catch (Exception e) {
            onError(e);
        }

    }

    @Override
    public void onComplete() {
        onFinish();
        // Disposing after onFinish cancels the upstream subscription, so nothing more is delivered
        // to this observer.
        dispose();
    }

    public abstract void onFinish();

    protected void safeOnNext(T t) { }

    public void onFailure(String errorCode, String errorMsg) { }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String errorCode = "";
        String errorMsg = null;
        if (e instanceof HttpException) {
            //处理服务器错误异常
            int errorcode = ((HttpException) e).code();
            L.d("BaseApiCallback", "onError code=" + errorcode);
            // Example: 504 gives service_not_available, 502 or 404 give server_error_pls_retry,
            // and 503 falls through to network_error text directly followed by "503". Every HTTP
            // case reports the status number as its code.
            if (errorcode == 504) {
                errorMsg = BaseApplication.getDefault().getString(R.string.service_not_available);
            } else if (errorcode == 502 ||
                    errorcode == 404) {
                errorMsg = BaseApplication.getDefault().getString(R.string.server_error_pls_retry);
            } else {
                errorMsg = String.format("%s%d",
                        BaseApplication.getDefault().getString(R.string.network_error),
                        errorcode);
            }
            errorCode = String.valueOf(errorcode);
        } else if (e instanceof SocketTimeoutException) {
            // Timeouts, unknown hosts and other failures report "Err" as the error code (unreadable bodies "11").
            errorCode = "Err";
            errorMsg = BaseApplication.getDefault().getString(R.string.connect_timeout);
        } else if (e instanceof UnknownHostException) {
            //无网络.
            errorCode = "Err";
            errorMsg = BaseApplication.getDefault().getString(R.string.cannot_connect_server);
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException || e instanceof EOFException) {
            // A body that is not the expected JSON gets the code and text of Api.flatResponse's empty body.
            errorCode = "11";
            errorMsg = BaseApplication.getDefault().getString(R.string.parse_json_error);
        } else if (e instanceof ApiException) {
            errorMsg = e.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = BaseApplication.getDefault().getString(R.string.unknown_error);
            }
            // The server's own code is passed through unchanged, unlike the fixed codes of the
            // other branches.
            errorCode = ((ApiException) e).getErrorCode();
        } else {
            errorCode = "Err";
            errorMsg = e.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = BaseApplication.getDefault().getString(R.string.unknown_error);
            }
        }
        // onFailure runs before onComplete, so a subclass sees the error before onFinish.
        onFailure(errorCode, errorMsg);
        // The error path also finishes through onComplete, which is how ProgressApiCallback
        // dismisses its dialog on failure.
        onComplete();
    }
}
