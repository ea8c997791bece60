/*
 * Auto-login with a saved account and token. It posts them to TOKEN_LOGIN together with the
 * session's refresh token, and parses the reply as a DeepLoginResponse.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.storage.UserSession;

/**
 * 以保存的账号与 token（自动登录）登录（接口 TOKEN_LOGIN）。
 */
public class TokenLoginRequest extends LoginRequest {

    private final String account;
    private final String secret;

    public TokenLoginRequest(Context context, String token, String account) {
        super(context);
        this.account = account;
        this.secret = token;
    }

    @Override
    public void execute(ActionCallBack callBack, String extraA, String scene) {
        // The refresh token is read from UserSession each time execute runs, not at construction.
        // It is null unless something set it before this call.
        send(callBack, "TOKEN_LOGIN", new TypeToken<DeepLoginResponse>() {
        }.getType(), "account", account, "token", secret, "refresh_token", UserSession.getRefreshToken(), "extra", extraA, "scene", scene);
    }
}
