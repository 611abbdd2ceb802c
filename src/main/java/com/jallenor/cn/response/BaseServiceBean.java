package com.jallenor.cn.response;

/**
 * Envelope of every reply: {"code": "200", "error": "...", "data": ...}. code is text, so compare
 * it with TextUtils.equals; error is the message shown to the user.
 */
public class BaseServiceBean<T> {
    private String code;
    private String error;
    private T data;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
