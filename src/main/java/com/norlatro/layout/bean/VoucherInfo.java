/*
 * Read-only voucher details with mixed types: the amount as a double, the threshold as an int and
 * the end time as a long.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 优惠券。voucherStatus 1~4 为券的状态，typeMinimum 为使用门槛(元)，typeEtime 为截止时间(秒)
 */
public class VoucherInfo implements Serializable {
    private String typeName;
    private double typeAmount;
    private int typeMinimum;
    /**
     * Held in seconds, so compare it against System.currentTimeMillis() / 1000, not the raw
     * millisecond value.
     */
    private long typeEtime;
    private String typeSid;
    private int voucherStatus;

    public String getTypeName() {
        return typeName;
    }

    public double getTypeAmount() {
        return typeAmount;
    }

    public int getTypeMinimum() {
        return typeMinimum;
    }

    public long getTypeEtime() {
        return typeEtime;
    }

    public String getTypeSid() {
        return typeSid;
    }

    public int getVoucherStatus() {
        return voucherStatus;
    }
}
