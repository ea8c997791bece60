/*
 * One read-only recharge record. Amount, createTime and status are Strings, so sorting or summing
 * records requires parsing first, and callers must handle any null field.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 充值记录
 */
public class RechargesInfo implements Serializable {
    private String orderId;
    private String productName;
    private String amount;
    private String payName;
    private String createTime;
    private String status;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayName() {
        return payName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }
}
