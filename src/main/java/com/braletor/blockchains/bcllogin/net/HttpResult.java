package com.braletor.blockchains.bcllogin.net;

/**
 * The login server's reply envelope {"code", "msg", "data", "status"}: the framework's
 * {@link com.braletor.eagle.base.http.HttpResult}, whose text is read from "msg".
 */
public class HttpResult<T> extends com.braletor.eagle.base.http.HttpResult<T> {
}
