package com.norlatro.layout.base;

/**
 * 请求失败时抛出，message 为给用户看的提示
 */
public class RequestException extends Exception {
    private final int code;

    public RequestException(String msg) {
        this(-1, msg);
    }

    public RequestException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
