/*
 * Checked exception, so callers must catch or declare it; both constructors set only the message.
 */
package com.norlatro.layout.base;

/**
 * 请求失败时抛出，message 为给用户看的提示
 */
public class RequestException extends Exception {

    public RequestException(String msg) {
        super(msg);
    }

    public RequestException(int code, String msg) {
        super(msg);
    }
}
