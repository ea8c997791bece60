/*
 * Requests an SMS verification code for a phone through SEND_SMS, with showsFailure on. The
 * loggedIn flag is sent as the string "1" or "0" in the login parameter, not as a boolean.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 发送短信验证码（接口 SEND_SMS）：注册、找回密码时 loggedIn 为 false，绑定手机、改密码时为 true（发给已登录用户）。
 */
public class SmsTask extends ServerTask {

    public SmsTask(Context context) {
        super(context);
    }

    public void sendCode(String phone, boolean loggedIn, ActionCallBack callBack) {
        send(callBack, "SEND_SMS", new TypeToken<ResultWrapper>() {
        }.getType(), "phone", phone, "login", loggedIn ? "1" : "0");
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
