package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 绑定手机（接口 BIND_PHONE，需账号密码）与换绑手机（接口 CHANGE_PHONE，需新旧手机的验证码）。
 */
public class PhoneBindApi extends ServerTask {

    public PhoneBindApi(Context context) {
        super(context);
    }

    public void bindPhone(String phone, String code, String password, ActionCallBack callBack) {
        send(callBack, "BIND_PHONE", new TypeToken<ResultWrapper>() {
        }.getType(), "phone", phone, "code", code, "password", password);
    }

    public void changeBindPhone(String oldPhone, String oldCode, String phone, String code, ActionCallBack callBack) {
        send(callBack, "CHANGE_PHONE", new TypeToken<ResultWrapper>() {
        }.getType(), "old_phone", oldPhone, "old_code", oldCode, "phone", phone, "code", code);
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
