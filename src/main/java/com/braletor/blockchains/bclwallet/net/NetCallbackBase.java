/*
 * Unwraps each HttpResult: code "0" passes the data to onSuccess, while a null result or any other
 * code goes to onFailure with readable text.
 */
package com.braletor.blockchains.bclwallet.net;

import com.braletor.eagle.base.http.callbacks.BaseApiCallback;

public abstract class NetCallbackBase<T> extends BaseApiCallback<HttpResult<T>> {

    @Override
    protected void safeOnNext(HttpResult<T> result) {
        if (result == null) {
            onFailure("0", "数据解析失败！");
        } else if ("0".equals(result.getCode())) {
            onSuccess(result.getData());
        } else {
            // Uses ErrorReader so that a code sent with no message still gets text.
            onFailure(result.getCode(), ErrorReader.getError(result.getCode(), result.getMessage()));
        }
    }

    public abstract void onSuccess(T data);

}
