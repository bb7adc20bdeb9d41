package com.braletor.eagle.base.callbacks;

/**
 * js回调回调
 */
public abstract class IResultCallback {

    /**
     * 成功接口回调
     *
     * @param jsonData
     */
    public abstract void onResult(String jsonData);

    /**
     * 失败接口回调
     *
     * @param jsonData
     */
    public void onError(String jsonData) {

    }
}
