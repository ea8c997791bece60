/*
 * Loads a user's profile from USER_INFO, passing the given userName as the username parameter. The
 * reply is parsed as a ResultWrapper of UserInfo, which the callback receives through
 * ServerTask.send.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 当前用户的资料（接口 USER_INFO）：实名状态、绑定手机、平台币等。userName 为空时取登录用户。
 */
public class UserInfoTask extends ServerTask {

    public UserInfoTask(Context context) {
        super(context);
    }

    public void request(String userName, ActionCallBack callBack) {
        send(callBack, "USER_INFO", new TypeToken<ResultWrapper<UserInfo>>() {
        }.getType(), "username", userName);
    }
}
