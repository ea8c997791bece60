/*
 * Places the platform pre-order. The PayOrderInfo fields are flattened by ApiClient.fields into
 * PRE_ORDER parameters. The reply is parsed as a ResultWrapper of PreOrderInfo and given to the
 * callback.
 */
package com.norlatro.layout.task.web;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 平台预下单（接口 PRE_ORDER），得到支付方式、代金券与平台币等。
 */
public class WebPayManager extends ServerTask {

    public WebPayManager(Context context) {
        super(context);
    }

    public void preOrder(PayOrderInfo order, ActionCallBack callBack) {
        send(callBack, "PRE_ORDER", new TypeToken<ResultWrapper<PreOrderInfo>>() {
        }.getType(), ApiClient.fields(order));
    }
}
