package com.stripe.android;

/**
 * Stand-in for Stripe's result callback (com.stripe.android.ApiResultCallback).
 */
public interface ApiResultCallback<ResultType> {

    void onSuccess(ResultType result);

    void onError(Exception e);
}
