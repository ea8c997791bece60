/*
 * Wraps one ORDER_QUERY request sent through ServerTask.send. It turns a transport success into a
 * payment verdict read from the returned JSON object.
 */
package com.norlatro.layout.control.order;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 查询一次订单是否已支付（接口 ORDER_QUERY）：已支付回调 1，未支付 2，没有网络 3。支付页按间隔反复查询。
 */
public class OrderQueryController extends ServerTask {

    public OrderQueryController(Context context) {
        super(context);
    }

    public void queryOrder(final ActionCallBack callBack, String order) {
        send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                if (code == 1) {
                    JsonObject state = (JsonObject) data;
                    // Only a "paid" field that is present and true gives 1. For example,
                    // {"paid":false}, a missing field or null data all become 2.
                    code = state != null && state.has("paid") && state.get("paid").getAsBoolean() ? 1 : 2;
                }
                // Any other incoming code, such as 3, passes through unchanged, with data exactly
                // as ServerTask supplied it.
                callBack.onActionResult(code, data);
            }
        }, "ORDER_QUERY", new TypeToken<ResultWrapper<JsonObject>>() {
        }.getType(), "order", order);
    }
}
