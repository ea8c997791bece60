/*
 * Fetches the extra profile fields from USER_OTHER_INFO. No key-value pairs are passed to send,
 * and the reply is parsed as a ResultWrapper of UserOtherInfo for the callback.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 个人资料的其它项（接口 USER_OTHER_INFO）：邮箱、地址。
 */
public class UserOtherInfoTask extends ServerTask {

    public UserOtherInfoTask(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack) {
        send(callBack, "USER_OTHER_INFO", new TypeToken<ResultWrapper<UserOtherInfo>>() {
        }.getType());
    }
}
