package com.ixrerex.core.network.multipart;

import android.content.Context;

import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.standin.IdentityServer;

/** Stand-in for the identity-verification vendor SDK's MultipartApiCall (not obtainable): a call whose body is parts, each with its headers. */
public abstract class MultipartApiCall<T> extends ApiCall<T> {

    private IdentityServer.Request request;

    public MultipartApiCall(Context context, DynamicProvider dynamicProvider, Subscriber<T> subscriber) {
        super(context, dynamicProvider, subscriber);
    }

    protected abstract void prepareData() throws Exception;

    protected void addPart(String[] headers, byte[] data) {
        request.partHeaders.add(headers);
        request.parts.add(data);
    }

    @Override
    protected void fill(IdentityServer.Request request) throws Exception {
        this.request = request;
        prepareData();
    }
}
