/*
 * Requests the advert for one screen position through ServerTask.send. It names the ADVERT
 * endpoint and passes the position as the only key-value parameter. The reply is parsed as a
 * ResultWrapper holding AdvertInfo.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 广告（接口 ADVERT）：位置 3 为登录页，4 为充值中心。
 */
public class AdvertLoader extends ServerTask {

    public AdvertLoader(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack, int position) {
        send(callBack, "ADVERT", new TypeToken<ResultWrapper<AdvertInfo>>() {
        }.getType(), "position", position);
    }
}
