/*
 * Stand-in for the Alipay payment SDK's pay call (not served by any registry reached here). The real
 * one hands the signed order string to the Alipay app and blocks until the player returns. This is
 * a billing service, which is not rebuilt: no payment is ever made here, so every order comes back
 * unpaid (resultStatus 4000, "order not paid"), whatever the order string.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is ignored; the real PayTask opens its payment screen from it.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "unpaid");
        result.put("result", "");
        return result;
    }
}
