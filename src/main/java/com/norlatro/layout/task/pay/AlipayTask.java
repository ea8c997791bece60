/*
 * Runs an Alipay payment for one order string prepared by the server. payV2 is called on a new
 * background thread because it blocks until the Alipay flow ends. The resultStatus is then handed
 * back to the pay-center activity on its UI thread through alipayOver.
 */
package com.norlatro.layout.task.pay;

import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.bean.pay.PayParamsResponse;

import java.util.Map;

/**
 * 支付宝支付：把服务器签好的订单串交给支付宝 SDK（会阻塞，放在工作线程），结果状态回到充值中心的 alipayOver。
 */
public class AlipayTask {

    private final PayCenter$TransPluginActivity activity;
    private final PayParamsResponse payParams;

    public AlipayTask(PayCenter$TransPluginActivity activity, PayParamsResponse payParams) {
        this.activity = activity;
        this.payParams = payParams;
    }

    public void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new com.alipay.sdk.app.PayTask(activity).payV2(payParams.getOrderInfo(), true);
                final String status = result.get("resultStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing resultStatus is reported as "4000", so alipayOver always
                        // receives a non-null status.
                        activity.alipayOver(status == null ? "4000" : status);
                    }
                });
            }
        }).start();
    }
}
