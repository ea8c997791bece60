/*
 * Generic server reply. state and error_code are both Strings, so success checks compare text and
 * must allow for null.
 */
package com.norlatro.layout.bean.response;

/**
 * 服务器的应答。state："0" 成功，"10" access token 过期，"4" 账号在别处登录(令牌被替换)；
 * error_code 不为 null 即为失败，errcMsg 为给用户看的提示，data 为数据；
 * accessToken 为请求所带的 access_token，inLimit "1" 为防沉迷限制登录；
 * localHostURL 由客户端设置，为发出该请求的地址
 */
public class ResultWrapper<T> {
    /**
     * Compare with "0".equals(getState()) so that an unset state does not throw.
     */
    private String state;
    private String error_code;
    private String errcMsg;
    private T data;
    private String account;
    private String accessToken;
    private String inLimit;
    /**
     * This and data are the only fields with setters, because the client fills this one after the
     * reply arrives instead of reading it from the body.
     */
    private String localHostURL;

    public String getState() {
        return state;
    }

    public String getError_code() {
        return error_code;
    }

    public String getErrcMsg() {
        return errcMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getAccount() {
        return account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getInLimit() {
        return inLimit;
    }

    public String getLocalHostURL() {
        return localHostURL;
    }

    public void setLocalHostURL(String localHostURL) {
        this.localHostURL = localHostURL;
    }
}
