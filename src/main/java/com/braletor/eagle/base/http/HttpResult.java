package com.braletor.eagle.base.http;

import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of the app's servers: {"code": "0", "msg": "...", "data": ..., "status": 200}.
 * Code "0" means success; data is only meaningful then.
 */
public class HttpResult<T> {
    private String code;
    // The servers send the text as "msg"; "message" is read too.
    @SerializedName(value = "msg", alternate = {"message"})
    private String message;
    private T data;
    private int status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
