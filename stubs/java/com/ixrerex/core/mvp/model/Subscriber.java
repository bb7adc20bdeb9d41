package com.ixrerex.core.mvp.model;

/** Stand-in for the identity-verification vendor SDK's Subscriber (not obtainable): receives the result or the error of an API call. */
public interface Subscriber<T> {

    void onResult(T result);

    void onError(Throwable error);
}
