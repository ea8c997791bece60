/*
 * The failure reply of a welfare application. msg has a setter, so the client can replace the
 * server's text.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 福利申请的失败信息：code 与提示
 */
public class FailPublicBean implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
