/*
 * Groups three account calls that all go through ServerTask.send with showsFailure on. REGISTER
 * parses a DeepLoginResponse directly rather than a ResultWrapper, VERIFY_SMS returns a list of
 * strings, and RESET_PASSWORD uses the bare ResultWrapper status. In password recovery the SMS
 * code is checked with verifyCode first, and the same code is then sent again with resetPassword
 * for the chosen account.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.ArrayList;

/**
 * 注册（接口 REGISTER，成功即登录：KEY_CHANNEL / KEY_JUHE 两个用户）与找回密码时校验短信验证码
 * （接口 VERIFY_SMS，得到该手机绑定的账号），再以验证码重设其中一个账号的密码（接口 RESET_PASSWORD）。
 */
public class RegisterTask extends ServerTask {

    public RegisterTask(Context context) {
        super(context);
    }

    public void register(String account, String password, String code, ActionCallBack callBack) {
        send(callBack, "REGISTER", new TypeToken<DeepLoginResponse>() {
        }.getType(), "account", account, "password", password, "code", code);
    }

    public void verifyCode(String phone, String code, ActionCallBack callBack) {
        send(callBack, "VERIFY_SMS", new TypeToken<ResultWrapper<ArrayList<String>>>() {
        }.getType(), "phone", phone, "code", code);
    }

    public void resetPassword(String account, String code, String password, ActionCallBack callBack) {
        // Raw ResultWrapper type, so no data payload is parsed, only the wrapper's own fields.
        send(callBack, "RESET_PASSWORD", new TypeToken<ResultWrapper>() {
        }.getType(), "account", account, "code", code, "password", password);
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
