/*
 * Sends log records to the upload endpoint and holds two stream helpers. upload builds the
 * Retrofit request through Api and hands it back for the caller to subscribe. switchOnNetwork
 * picks one of two sources after a reachability check. unwrapResponse turns a stream of envelopes
 * into a stream of payloads, passing on only code "0". The class is a lazily created singleton and
 * keeps no other state.
 */
package com.braletor.eagle.base.logutil;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.utils.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class LogUploader {
    private static LogUploader instance;

    private LogUploader() {
    }

    /**
     * Takes the class lock on every call. The first caller creates the single instance, and later
     * callers on any thread see that same instance.
     */
    public static LogUploader getInstance() {
        synchronized (LogUploader.class) {
            if (instance == null) {
                instance = new LogUploader();
            }
            return instance;
        }

    }

    private LogUploadApi getApi() {
        // Fetches the LogUploadApi client from Api each time it is called.
        return Api.getInstance().createApi(LogUploadApi.class);
    }

    public Observable<ApiResponse<Object>> upload(LogParams params) {
        // Nothing is sent until the returned Observable is subscribed. Threading is whatever
        // Api.applySchedulers sets up.
        return Api.getInstance().applySchedulers(getApi().uploadLog(params));
    }

    // Checks reachability on an io thread, then continues with the online or offline source.
    private <T> Observable<T> switchOnNetwork(Observable<T> online, Observable<T> offline) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Runs on an io thread because of the subscribeOn below. Since create runs its
                // body once per subscriber, each subscription performs a fresh check.
                boolean isOnline = NetworkUtil.isNetOk(BaseApplication.getDefault(),"www.baidu.com");

                emitter.onNext(isOnline);
                emitter.onComplete();
            }
        }).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Boolean, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(Boolean isOnline) {
                        // Runs on the main thread because of observeOn. The chosen source is
                        // therefore subscribed there, unless it sets its own scheduler.
                        if (isOnline) {
                            return online;
                        } else {
                            return offline;
                        }


                    }
                });

    }

    private <T> Observable<T> unwrapResponse(Observable<ApiResponse<T>> observable) {
        return observable.flatMap(new Function<ApiResponse<T>, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(ApiResponse<T> response) {
                return Observable.create(new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> emitter) {

                        // A null envelope, or any code other than "0", emits nothing. The inner
                        // stream only completes, so such replies disappear from the result.
                        if (response == null) {
                            emitter.isDisposed();
                        } else if (!emitter.isDisposed()) {
                            switch (response.getCode() == null ? "null" : response.getCode()) {
                                case "0":
                                    T data = response.getData();
                                    if (data == null) {
                                        // RxJava 2 rejects null in onNext, so a success without
                                        // data emits a plain Object in its place.
                                        data = (T) new Object();
                                    }
                                    emitter.onNext(data);
                                    break;
                            }
                        }

                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }
                });

            }
        });
    }


}
