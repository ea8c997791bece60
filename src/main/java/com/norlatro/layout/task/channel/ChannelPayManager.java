/*
 * Creates an order with the aggregation channel. Every field of the PayOrderInfo is turned into
 * request parameters by ApiClient.fields and sent to CHANNEL_ORDER. The reply is parsed as a
 * ResultWrapper of DeepCreateResponse for the callback.
 */
package com.norlatro.layout.task.channel;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.response.DeepCreateResponse;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 聚合渠道下单（接口 CHANNEL_ORDER），得到聚合订单号。
 */
public class ChannelPayManager extends ServerTask {

    public ChannelPayManager(Context context) {
        super(context);
    }

    public void createOrder(PayOrderInfo order, ActionCallBack callBack) {
        send(callBack, "CHANNEL_ORDER", new TypeToken<ResultWrapper<DeepCreateResponse>>() {
        }.getType(), ApiClient.fields(order));
    }
}
