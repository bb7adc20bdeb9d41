/*
 * Generic reply envelope with a string code, a message, a typed data payload and an int status,
 * all plain mutable fields with getters and setters. The callbacks in this package treat code "0"
 * as success.
 */
package com.braletor.eagle.base.logutil;

public class ApiResponse<T> {
    private String code;
    private String message;
    private T data;
    private int status;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
