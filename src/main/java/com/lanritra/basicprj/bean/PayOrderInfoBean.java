/*
 * An int, so fractions of a yuan cannot be expressed; it reaches channel adapters through
 * CsdkViewInf.csdkPay.
 */
package com.lanritra.basicprj.bean;

/**
 * 支付订单信息，金额单位：元
 */
public class PayOrderInfoBean {

    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
