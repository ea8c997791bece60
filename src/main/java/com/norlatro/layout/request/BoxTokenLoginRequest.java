/*
 * Logs in with a token from the box app. The account and token are posted to BOX_LOGIN, and the
 * reply is parsed as a DeepLoginResponse, which ServerTask turns into the two session users.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.DeepLoginResponse;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 以盒子 App 授权的 token登录（接口 BOX_LOGIN）。
 */
public class BoxTokenLoginRequest extends LoginRequest {

    private final String account;
    private final String secret;

    public BoxTokenLoginRequest(Context context, String boxToken, String account) {
        super(context);
        this.account = account;
        this.secret = boxToken;
    }

    @Override
    public void execute(ActionCallBack callBack, String extraA, String scene) {
        // extraA and scene go out unchanged as extra and scene, so the same object can be executed
        // again with them filled in.
        send(callBack, "BOX_LOGIN", new TypeToken<DeepLoginResponse>() {
        }.getType(), "account", account, "box_token", secret, "extra", extraA, "scene", scene);
    }
}
