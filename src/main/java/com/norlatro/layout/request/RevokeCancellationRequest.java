/*
 * Posts the user name and access token to REVOKE_CANCELLATION and parses a plain ResultWrapper.
 * Failures are not toasted here, because showsFailure keeps ServerTask's default of false.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 撤销账号的注销申请（接口 REVOKE_CANCELLATION）。登录流程中调用，此时会话里还没有用户，所以显式带上账号的 token。
 */
public class RevokeCancellationRequest extends ServerTask {

    public RevokeCancellationRequest(Context context) {
        super(context);
    }

    public void revokeCancellation(ActionCallBack callBack, String userName, String accessToken) {
        send(callBack, "REVOKE_CANCELLATION", new TypeToken<ResultWrapper>() {
        }.getType(), "username", userName, "access_token", accessToken);
    }
}
