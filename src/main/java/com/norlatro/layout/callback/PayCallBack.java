/*
 * Four payment outcomes with no arguments, so the caller must keep any order details itself.
 */
package com.norlatro.layout.callback;

/**
 * 支付结果回调，由游戏传入 MixSDK.pay
 */
public interface PayCallBack {
    void onPaySuccess();

    void onPayFailed();

    void onPayCancel();

    /** 订单已提交，结果待确认 */
    void onPayChecking();
}
