/*
 * Saves edited profile data by flattening the UserMsgEditInfo object into request fields with
 * ApiClient.fields and sending them to USER_INFO's update endpoint, UPDATE_USER_INFO. Only the
 * ResultWrapper status is parsed; there is no data payload.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 保存编辑的个人资料（接口 UPDATE_USER_INFO）：昵称、生日、邮箱、地址、头像地址。
 */
public class UpdateUserInfoTask extends ServerTask {

    public UpdateUserInfoTask(Context context) {
        super(context);
    }

    public void update(UserMsgEditInfo info, ActionCallBack callBack) {
        send(callBack, "UPDATE_USER_INFO", new TypeToken<ResultWrapper>() {
        }.getType(), ApiClient.fields(info));
    }
}
