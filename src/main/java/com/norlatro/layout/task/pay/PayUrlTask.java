/*
 * Opens the web pay page by starting WebPayActivity from the pay-center activity. It passes the
 * server's pay URL, the payment name as the title, the portrait flag and the order id as extras.
 * Unlike H5PayTask it also passes isPort under KEY_PORT. The task keeps no result and does not
 * wait for the activity.
 */
package com.norlatro.layout.task.pay;

import android.content.Intent;

import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.WebPayActivity$TransPluginActivity;
import com.norlatro.layout.bean.pay.PayParamsResponse;

/**
 * 打开支付页（微信、支付宝等 H5 收银台）：WebPayActivity 载入服务器给的支付地址并轮询订单，isPort 为竖屏。
 */
public class PayUrlTask {

    private final PayCenter$TransPluginActivity activity;
    private final PayParamsResponse payParams;
    private final String payName;
    private final boolean isPort;
    private final String order;

    public PayUrlTask(PayCenter$TransPluginActivity activity, PayParamsResponse payParams, String payName, boolean isPort, String order) {
        this.activity = activity;
        this.payParams = payParams;
        this.payName = payName;
        this.isPort = isPort;
        this.order = order;
    }

    public void pay() {
        Intent intent = new Intent(activity, WebPayActivity$TransPluginActivity.class);
        intent.putExtra(WebPayActivity$TransPluginActivity.KEY_URL, payParams.getPayUrl());
        intent.putExtra(WebPayActivity$TransPluginActivity.KEY_TITLE, payName);
        intent.putExtra(WebPayActivity$TransPluginActivity.KEY_PORT, isPort);
        intent.putExtra(WebPayActivity$TransPluginActivity.KEY_ORDER, order);
        activity.startActivity(intent);
    }
}
