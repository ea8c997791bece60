/*
 * Base for the login requests. Each subclass posts its own credentials in execute, and
 * showsFailure returns true so that ServerTask toasts the server's failure message.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 登录请求：execute 可重复调用（防沉迷提示后带 extraA 日期与 scene 再试），成功的数据是 KEY_CHANNEL /
 * KEY_JUHE 两个用户，防沉迷限制时失败的数据是应答本身（inLimit "1"）。
 */
public abstract class LoginRequest extends ServerTask {

    protected LoginRequest(Context context) {
        super(context);
    }

    /**
     * Each call goes through send, which cancels any unfinished call on the same object.
     */
    public abstract void execute(ActionCallBack callBack, String extraA, String scene);

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
