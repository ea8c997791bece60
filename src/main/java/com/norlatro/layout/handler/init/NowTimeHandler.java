/*
 * Requests the server time and switches under NOW_TIME with no extra parameters, leaving the
 * answer, typed as ResultWrapper<NowTimeInfo>, to the caller's callback through the inherited
 * send.
 */
package com.norlatro.layout.handler.init;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.NowTimeInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 初始化最后一步：服务器时间与各项开关（接口 NOW_TIME），数据为 NowTimeInfo。
 */
public class NowTimeHandler extends ServerTask {

    public NowTimeHandler(Context context) {
        super(context);
    }

    public void requestNowTime(ActionCallBack callBack) {
        send(callBack, "NOW_TIME", new TypeToken<ResultWrapper<NowTimeInfo>>() {
        }.getType());
    }
}
