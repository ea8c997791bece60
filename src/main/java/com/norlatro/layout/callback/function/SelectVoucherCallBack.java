/*
 * Receivers must treat a null argument as a valid choice, not as an error.
 */
package com.norlatro.layout.callback.function;

import com.norlatro.layout.bean.PayVoucher;

/**
 * 选择优惠券的回调，data 为 null 表示不使用优惠券
 */
public interface SelectVoucherCallBack {
    void onSelectDataResult(PayVoucher data);
}
