/*
 * Wraps the two phone endpoints, BIND_PHONE and CHANGE_PHONE. Both parse a plain ResultWrapper and
 * share one ServerTask, so starting either call cancels a pending call of the other. Failures are
 * toasted here because showsFailure returns true.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 绑定手机（接口 BIND_PHONE，需账号密码）与换绑手机（接口 CHANGE_PHONE，需新旧手机的验证码）。
 */
public class PhoneBindApi extends ServerTask {

    public PhoneBindApi(Context context) {
        super(context);
    }

    /** 为 user 绑定手机：它的用户名和 access token 随请求发出（注册后的绑定步骤里它还不是已保存的登录）。 */
    public void bindPhone(UserInfo user, String phone, String code, String password, ActionCallBack callBack) {
        // The user name and access token are read from the given user, not from the session.
        send(callBack, "BIND_PHONE", new TypeToken<ResultWrapper>() {
        }.getType(), "username", user.getUserName(), "access_token", user.getAccessToken(), "phone", phone, "code", code, "password", password);
    }

    /**
     * Unlike bindPhone, this sends no user name, token or password, only the old and new phone
     * numbers, each with its code.
     */
    public void changeBindPhone(String oldPhone, String oldCode, String phone, String code, ActionCallBack callBack) {
        send(callBack, "CHANGE_PHONE", new TypeToken<ResultWrapper>() {
        }.getType(), "old_phone", oldPhone, "old_code", oldCode, "phone", phone, "code", code);
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
