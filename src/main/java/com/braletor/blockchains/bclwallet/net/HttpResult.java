package com.braletor.blockchains.bclwallet.net;

/**
 * The wallet server's reply envelope {"code", "msg"/"message", "data", "status"}: the framework's
 * {@link com.braletor.eagle.base.http.HttpResult}. Code "0" means success.
 */
public class HttpResult<T> extends com.braletor.eagle.base.http.HttpResult<T> {
}
