/*
 * Voucher offered at order time. All fields are Strings, and isSelect is the only one with a
 * setter, so selection is the only client-side change.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 下单时可用的优惠券。type_amount 为抵扣金额(数字字符串)
 */
public class PayVoucher implements Serializable {
    private String voucher_key;
    private String type_id;
    private String type_name;
    /**
     * Must be parsed before any arithmetic. Double.parseDouble throws on null or non-numeric text.
     */
    private String type_amount;
    private String voucher_use_status;
    private String isSelect;

    public String getVoucher_key() {
        return voucher_key;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getType_amount() {
        return type_amount;
    }

    public String getVoucher_use_status() {
        return voucher_use_status;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
