/*
 * Starts an H5 payment by opening QRWebActivity with the server's pay URL, the payment method name
 * as the title and the order id as extras. Nothing is awaited here, so any follow-up on the order
 * happens inside that activity. The task only holds its constructor values, and each pay call
 * starts a new activity.
 */
package com.norlatro.layout.task.pay;

import android.content.Intent;

import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.QRWebActivity$TransPluginActivity;
import com.norlatro.layout.bean.pay.PayParamsResponse;

/**
 * H5 支付：QRWebActivity 载入服务器给的支付地址，钱包 App 返回后在 10 秒内查询订单。
 */
public class H5PayTask {

    private final PayCenter$TransPluginActivity activity;
    private final PayParamsResponse payParams;
    private final String order;
    private final String payName;

    public H5PayTask(PayCenter$TransPluginActivity activity, PayParamsResponse payParams, String order, String payName) {
        this.activity = activity;
        this.payParams = payParams;
        this.order = order;
        this.payName = payName;
    }

    public void pay() {
        Intent intent = new Intent(activity, QRWebActivity$TransPluginActivity.class);
        intent.putExtra(QRWebActivity$TransPluginActivity.KEY_URL, payParams.getPayUrl());
        intent.putExtra(QRWebActivity$TransPluginActivity.KEY_TITLE, payName);
        intent.putExtra(QRWebActivity$TransPluginActivity.KEY_ORDER, order);
        activity.startActivity(intent);
    }
}
