/*
 * Logs in with an account and password by posting them to LOGIN. The reply is parsed as a
 * DeepLoginResponse, which ServerTask turns into the two session users.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 以登录账号与密码登录（接口 LOGIN）。
 */
public class PasswordLoginRequest extends LoginRequest {

    private final String account;
    private final String secret;

    public PasswordLoginRequest(Context context, String account, String password) {
        super(context);
        this.account = account;
        this.secret = password;
    }

    @Override
    public void execute(ActionCallBack callBack, String extraA, String scene) {
        // The password is kept in secret and sent as password. extraA and scene pass through, so a
        // retry can reuse this object.
        send(callBack, "LOGIN", new TypeToken<DeepLoginResponse>() {
        }.getType(), "account", account, "password", secret, "extra", extraA, "scene", scene);
    }
}
