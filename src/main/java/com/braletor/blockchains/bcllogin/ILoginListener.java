package com.braletor.blockchains.bcllogin;

public interface ILoginListener {

    void onSuccess();

    /**
     * 登录失败
     * @param type ERROR_NO_LOGIN_INFO, ERROR_LOGIN_VERIFY_FAIL, ERROR_DATABASE_ERROR
     * @param data 错误信息
     */
    void onError(int type, String data);
}
