/*
 * Contract for one attribution channel. onAppCreate and init set it up, and setUserUniqueID tags
 * later events. The remaining methods report account, payment, session and retention milestones,
 * from the app-active event up to day thirty.
 */
package com.norlatro.messagecollect.collect;

import android.app.Activity;
import android.content.Context;

/**
 * 一个归因统计渠道：CollectManager 按配置选定一个，把应用、账号、支付与留存事件转给它。
 */
public interface CollectInterface {

    void onAppCreate(Context context);

    void init(Context context, String channel);

    void setUserUniqueID(String userUniqueID);

    void onEventRegister(String registerType, boolean isSuccess);

    void onEventLogin(String loginType, boolean isSuccess);

    void onEventPurchase(String productType, String productName, String productId, int productNum, String payType,
                         boolean isSuccess, int amount);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onOrderSubmit(int purchaseAmount);

    void onAppActive();

    void on24hStay();

    void onNextDayStay();

    void on2dayStay();

    void on3dayStay();

    void on4dayStay();

    void on5dayStay();

    void on6dayStay();

    void onWeekStay();

    void on14dayStay();

    void on30dayStay();
}
