/*
 * Wraps a target object behind a dynamic proxy so that each proxied call returns an RxJava
 * Observable, which can refresh the login and retry. invoke puts the reflective call inside
 * flatMap, so it runs at subscription and again on every retry. retryWhen watches for an
 * IllegalArgumentException with message E0000, the signal GsonResponseBodyConverter throws, and
 * replaces it with refreshTokenWhenTokenInvalid. That method is serialized on the class lock and
 * re-verifies login with the uid stored in preferences. State for one call lives in an
 * InvokeArguments instance, while tokenChangedTime is static and shared by every handler.
 */
package com.braletor.blockchains.bcllogin.net.proxy;

import android.text.TextUtils;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class ProxyHandler implements InvocationHandler {
    private final String TAG = ProxyHandler.class.getSimpleName();
    /**
     * Real implementation that each call is forwarded to by reflection, with the caller's args
     * passed unchanged.
     */
    private Object mProxyObject;
    /**
     * Static, so it holds the time of the last successful refresh across all handler instances; it
     * is written only in the refresh success callback.
     */
    private static long tokenChangedTime;

    public ProxyHandler(Object proxyObject) {
        this.mProxyObject = proxyObject;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        // Created once per proxied call and captured by both operators, so retryCount and the
        // refresh flag carry across resubscriptions of this call only.
        final InvokeArguments invokeArguments = new InvokeArguments();
        // Observable.just(true).flatMap delays method.invoke until subscription. Because retryWhen
        // resubscribes upstream, each retry makes a fresh target call rather than replaying the
        // first result.
        return Observable.just(true)
                .flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        try {
                            // Set true by a successful refresh, so only attempts made after a
                            // refresh go through updateMethodToken.
                            if (invokeArguments.isTokenNeedRefresh) {
                                updateMethodToken(invokeArguments, args);
                            }
                            L.d(TAG,"ProxyHandler invoke ----------------------------------------flatMap"+method);
                            // The cast requires every proxied method to return an Observable; any
                            // other return type ends in a ClassCastException.
                            return (Observable<?>) method.invoke(mProxyObject, args);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            // Unwraps the reflection wrapper so retryWhen sees the target's own
                            // exception, such as an E0000 IllegalArgumentException thrown by the
                            // call itself.
                            return Observable.error(e.getTargetException());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return throwableObservable
                                .flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                        // Only this exact type and message lead to a refresh. An
                                        // item emitted by the refresh Observable resubscribes,
                                        // while any other error ends the stream unchanged.
                                        if (throwable instanceof IllegalArgumentException && throwable.getMessage().equals("E0000")) {
                                            L.d(TAG,"ProxyHandler retryWhen --->flatMap ----->token_timeout");
                                            return refreshTokenWhenTokenInvalid(invokeArguments);
                                        }
                                        return Observable.error(throwable);
                                    }
                                });
                    }
                });
    }



    private Observable<?> refreshTokenWhenTokenInvalid(final InvokeArguments invokeArguments) {
        // Locking on the class object serializes refreshes from all handler instances and threads,
        // so concurrent E0000 failures refresh one at a time.
        synchronized (ProxyHandler.class) {
            invokeArguments.retryCount++;
            // The counter is kept per call. The fourth E0000 for the same call gives up with an
            // ApiException, so at most three refreshes and four target calls happen.
            if (invokeArguments.retryCount > 3) {

                return Observable.error(new ApiException("refresh_token_error",
                        "token refresh for " + invokeArguments.retryCount + " times, " +
                                "but still time out," + "anything wrong?"));
            }
            // Clears an error left by an earlier attempt, so the check below reflects only this
            // refresh.
            invokeArguments.refreshTokenError = null;

            L.d(TAG,"refreshTokenWhenTokenInvalid thread:"+Thread.currentThread().getName() +"--id:"+Thread.currentThread().getId());
            //do refresh action:get new user info
            String uid=SharePreUtil.getString("pref_user", BaseApplication.getDefault(), "uid");
            L.e(TAG, "loginVerifyTo uid:"+uid);

            // With no stored uid, no verification is made and the method falls through to
            // Observable.just(true), so the call is retried without a refresh.
            if(!TextUtils.isEmpty(uid)) {
                Api.getInstance().addHeader("package", BaseApplication.getDefault().getPackageName());
                ApiWrapper.getInstance().syncLoginVerify(null, uid, null).subscribe(new NetCallbackBase<UserAccount>() {
                    @Override
                    public void onSuccess(UserAccount model) {
                        L.e(TAG, "loginVerify onSuccess ");
                        L.e(TAG, "refresh token ->login thread:"+Thread.currentThread().getName() +"--id:"+Thread.currentThread().getId());
                        // A null model leaves the user and the refresh flag untouched, yet the
                        // call is still retried because no error is recorded.
                        if(model!=null){
                            BCLLogin.getInstance().setUser(model);
                            invokeArguments.isTokenNeedRefresh = true;
                            tokenChangedTime=(new Date()).getTime();
                            L.d(TAG, "Refresh token success, time = " + tokenChangedTime);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The check below sees this error only if the subscriber has already run
                        // when subscribe returns. onFailure records nothing, so a failure reply
                        // still leads to a retry.
                        invokeArguments.refreshTokenError=e;
                        L.e(TAG, "syncLoginVerify->onError:"+e.toString());
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        L.e(TAG, code+"->onFailure:"+ msg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });

            }

            L.e(TAG, "token refresh logic ok-------------------------------------" );

            // A recorded error ends the retry loop with that error instead of resubscribing.
            if (invokeArguments.refreshTokenError != null) {
                return Observable.error(invokeArguments.refreshTokenError);
            }
            return Observable.just(true);

        }

    }

    private void updateMethodToken(InvokeArguments invokeArguments, Object[] args) {
    }

    /**
     * Mutable state for one proxied call, written both from the stream operators and from the
     * refresh callback.
     */
    class InvokeArguments {
        Throwable refreshTokenError = null;
        boolean isTokenNeedRefresh = false;
        int retryCount = 0;
    }
}
