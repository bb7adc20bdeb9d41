package com.ixrerex.core.network;

import android.content.Context;

import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.standin.IdentityServer;

/** Stand-in for the identity-verification vendor SDK's SimpleApiCall (not obtainable): a call with a JSON body. */
public abstract class SimpleApiCall<T> extends ApiCall<T> {

    public SimpleApiCall(Context context, DynamicProvider dynamicProvider, Subscriber<T> subscriber) {
        super(context, dynamicProvider, subscriber);
    }

    protected abstract String getRequest() throws Exception;

    @Override
    protected void fill(IdentityServer.Request request) throws Exception {
        request.json = getRequest();
    }
}
