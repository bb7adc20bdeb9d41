/*
 * Receives one result as a String through onResult.
 */
package com.braletor.eagle.base.core;

/**
 * 处理结果的回调
 */
public interface ResultCallback {
    void onResult(String result);
}
