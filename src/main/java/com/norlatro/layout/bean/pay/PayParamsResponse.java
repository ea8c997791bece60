/*
 * Read-only payment reply with three Strings. internalPay is compared as text and can be null, in
 * which case none of the listed codes match.
 */
package com.norlatro.layout.bean.pay;

import java.io.Serializable;

/**
 * 支付参数。internalPay："4" 优惠券全额抵扣，"1"/"2"/"3" 平台币支付完成；orderInfo 为支付宝订单串，payUrl 为网页/扫码支付地址
 */
public class PayParamsResponse implements Serializable {
    private String internalPay;
    private String orderInfo;
    private String payUrl;

    public String getInternalPay() {
        return internalPay;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
