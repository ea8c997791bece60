/*
 * Requests payment parameters from PAY_PARAMS using the fields of PayInfoWrapper. The caller
 * supplies the response Type, so each payment method can have its reply parsed into its own
 * response class.
 */
package com.norlatro.layout.task.pay;

import android.content.Context;

import com.norlatro.layout.bean.PayInfoWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.request.ServerTask;

import java.lang.reflect.Type;

/**
 * 按所选支付方式取支付参数（接口 PAY_PARAMS）：平台币、代金券直接扣款，其它方式得到订单串或支付页地址。
 */
public class PayTask extends ServerTask {

    public PayTask(Context context) {
        super(context);
    }

    public void requestPayParams(PayInfoWrapper payInfo, Type type, ActionCallBack callBack) {
        send(callBack, "PAY_PARAMS", type, ApiClient.fields(payInfo));
    }
}
