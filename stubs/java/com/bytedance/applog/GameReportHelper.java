/*
 * Stand-in for the ad-attribution SDK's game events (com.bytedance.applog, an outside ad service that
 * is not rebuilt): each event is recorded through AppLog, nothing is sent.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String registerType, boolean isSuccess) {
        AppLog.record("register type=" + registerType + " success=" + isSuccess);
    }

    public static void onEventLogin(String loginType, boolean isSuccess) {
        AppLog.record("log_in type=" + loginType + " success=" + isSuccess);
    }

    public static void onEventPurchase(String productType, String productName, String productId, int productNum,
                                       String payType, String currency, boolean isSuccess, int amount) {
        AppLog.record("purchase type=" + productType + " name=" + productName + " id=" + productId + " num=" + productNum
                + " payType=" + payType + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }
}
