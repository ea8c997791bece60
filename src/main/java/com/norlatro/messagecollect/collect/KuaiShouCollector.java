/*
 * Records attribution events as log lines instead of sending them anywhere. The channel comes from
 * preferences in onAppCreate, or from init, which also saves a non-empty channel. Every event
 * method sends an event name and an optional comma-joined value into track. track drops everything
 * while the channel is empty, so events sent before setup are lost rather than queued.
 */
package com.norlatro.messagecollect.collect;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pudding.log.Logger;
import com.norlatro.messagecollect.CollectSharedPreferences;

/**
 * 快手（KWai）归因渠道。它的统计 SDK 不随本工程提供，这里记下渠道、用户与各事件（经 Logger 输出，
 * 标记 "KWai"），接入 SDK 时在 track 处转交即可。与 DouYinCollector 一样，只有 init 给了渠道之后才转交事件。
 */
public class KuaiShouCollector implements CollectInterface {

    private String channel;
    private String userUniqueID;

    @Override
    public void onAppCreate(Context context) {
        // Restores the channel saved by an earlier init, so events are reported from launch onward
        // without waiting for init to run again.
        channel = CollectSharedPreferences.getInstance(context).loadKey(CollectSharedPreferences.CHANNEL);
    }

    @Override
    public void init(Context context, String channel) {
        // An empty channel neither overwrites the current one nor clears the saved value.
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
            CollectSharedPreferences.getInstance(context).saveKey(CollectSharedPreferences.CHANNEL, channel);
        }
    }

    @Override
    public void setUserUniqueID(String userUniqueID) {
        // May be null; track then prints user=null.
        this.userUniqueID = userUniqueID;
    }

    @Override
    public void onEventRegister(String registerType, boolean isSuccess) {
        track("register", registerType + "," + isSuccess);
    }

    @Override
    public void onEventLogin(String loginType, boolean isSuccess) {
        track("login", loginType + "," + isSuccess);
    }

    @Override
    public void onEventPurchase(String productType, String productName, String productId, int productNum, String payType,
                                boolean isSuccess, int amount) {
        // Example: type gem, name pack, id g60, count 1, pay type card, success and amount 600
        // give the value gem,pack,g60,1,card,true,600.
        track("purchase", productType + "," + productName + "," + productId + "," + productNum + "," + payType + ","
                + isSuccess + "," + amount);
    }

    @Override
    public void onResume(Activity activity) {
        // Only the activity's simple class name is logged.
        track("resume", activity.getClass().getSimpleName());
    }

    @Override
    public void onPause(Activity activity) {
        track("pause", activity.getClass().getSimpleName());
    }

    @Override
    public void onOrderSubmit(int purchaseAmount) {
        track("order_submit", String.valueOf(purchaseAmount));
    }

    @Override
    public void onAppActive() {
        // Milestone events carry no value, so track prints nothing after the channel and user.
        track("app_active", null);
    }

    @Override
    public void on24hStay() {
        track("stay_24h", null);
    }

    @Override
    public void onNextDayStay() {
        track("stay_next_day", null);
    }

    @Override
    public void on2dayStay() {
        track("stay_2day", null);
    }

    @Override
    public void on3dayStay() {
        track("stay_3day", null);
    }

    @Override
    public void on4dayStay() {
        track("stay_4day", null);
    }

    @Override
    public void on5dayStay() {
        track("stay_5day", null);
    }

    @Override
    public void on6dayStay() {
        track("stay_6day", null);
    }

    @Override
    public void onWeekStay() {
        track("stay_week", null);
    }

    @Override
    public void on14dayStay() {
        track("stay_14day", null);
    }

    @Override
    public void on30dayStay() {
        track("stay_30day", null);
    }

    private void track(String event, String value) {
        // With an empty channel the event is dropped; nothing is buffered for later.
        if (!TextUtils.isEmpty(channel)) {
            Logger.i("KWai " + event + " channel=" + channel + " user=" + userUniqueID + (value == null ? "" : " " + value));
        }
    }
}
