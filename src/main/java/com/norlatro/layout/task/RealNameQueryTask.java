/*
 * Asks the server for the real-name verification state of one account by sending REAL_NAME_QUERY
 * with the username. The reply is parsed as a ResultWrapper of RealNameVerifiedInfo and handed to
 * the caller's callback unchanged.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 查询账号的实名认证状态（接口 REAL_NAME_QUERY）：isIdVerified "1" 已认证。
 */
public class RealNameQueryTask extends ServerTask {

    public RealNameQueryTask(Context context) {
        super(context);
    }

    public void query(ActionCallBack callBack, String userName) {
        send(callBack, "REAL_NAME_QUERY", new TypeToken<ResultWrapper<RealNameVerifiedInfo>>() {
        }.getType(), "username", userName);
    }
}
