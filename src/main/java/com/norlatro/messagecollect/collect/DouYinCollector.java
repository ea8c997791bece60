/*
 * Adapts the collector interface to AppLog and GameReportHelper calls, starting AppLog once when a
 * non-empty channel arrives. The channel is saved in CollectSharedPreferences, and the app id
 * comes from the bundled config file. Every library call is wrapped to print and swallow both
 * exceptions and errors. Order submit, app active and all retention callbacks are empty here, so
 * the milestones CollectTimerReceiver sends through the manager have no effect with this
 * collector.
 */
package com.norlatro.messagecollect.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.norlatro.messagecollect.CollectSharedPreferences;

import java.io.InputStream;
import java.util.Properties;

public class DouYinCollector implements CollectInterface {
    /**
     * Guards AppLog.init so it runs only on the first call that has a non-empty channel.
     */
    private boolean isInit = false;
    private String juLiangAppId = null;

    @Override
    public void onAppCreate(Context context) {
        // With a null channel, initCollect only reads the saved channel. AppLog is not started
        // until init receives one.
        initCollect(context, null);
    }

    @Override
    public void init(Context context, String channel) {
        initCollect(context, channel);
    }

    public void initCollect(Context context, String channel) {
        String channelValue;
        // An empty channel falls back to the last saved one. A non-empty one is saved for later
        // runs.
        if (TextUtils.isEmpty(channel)) {
            channelValue = CollectSharedPreferences.getInstance(context).loadKey(CollectSharedPreferences.CHANNEL);
        } else {
            channelValue = channel;
            CollectSharedPreferences.getInstance(context).saveKey(CollectSharedPreferences.CHANNEL, channel);
        }
        // The check is on the argument, not on channelValue, so only a channel passed in starts
        // AppLog, even when one is saved.
        if (!TextUtils.isEmpty(channel) && !isInit) {
            isInit = true;
            try (InputStream fis = context.getResources().getAssets().open("NorlaTroConfig.ini")) {
                Properties pp = new Properties();
                pp.load(fis);
                // If the config cannot be read, the id is null and is still passed to InitConfig.
                juLiangAppId = String.valueOf(pp.get("JuLiangAppId"));
            } catch (Exception e) {
                juLiangAppId = null;
            }
            try {
                InitConfig config = new InitConfig(juLiangAppId, channelValue);
                config.setUriConfig(0);
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable e) {
                    }
                });
                config.setAbEnable(false);
                config.setEnablePlay(true);
                config.setAutoStart(true);
                String language = null;
                String country = null;
                // API 24 and above use the first entry of the default locale list. Older versions
                // use the single locale of the resources configuration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = LocaleList.getDefault();
                    language = localeList.get(0).getLanguage();
                    country = localeList.get(0).getCountry();
                } else {
                    language = context.getResources().getConfiguration().locale.getLanguage();
                    country = context.getResources().getConfiguration().locale.getCountry();
                }
                config.setLanguage(language);
                config.setRegion(country);
                AppLog.init(context, config);
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void setUserUniqueID(String userUniqueID) {
        try {
            AppLog.setUserUniqueID(userUniqueID);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onEventRegister(String registerType, boolean isSuccess) {
        try {
            GameReportHelper.onEventRegister(registerType, isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onEventLogin(String loginType, boolean isSuccess) {
        try {
            GameReportHelper.onEventLogin(loginType, isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onEventPurchase(String productType, String productName, String productId, int productNum, String payType, boolean isSuccess, int amount) {
        try {
            // The currency is fixed to the yuan sign, and amount is passed through unchanged.
            GameReportHelper.onEventPurchase(productType, productName, productId, productNum, payType, "¥", isSuccess, amount);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        try {
            AppLog.onResume(activity);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        try {
            AppLog.onPause(activity);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * No-op for this collector, like every callback below it.
     */
    @Override
    public void onOrderSubmit(int purchaseAmount) {

    }

    @Override
    public void onAppActive() {

    }

    @Override
    public void on24hStay() {

    }

    @Override
    public void onNextDayStay() {

    }

    @Override
    public void on2dayStay() {

    }

    @Override
    public void on3dayStay() {

    }

    @Override
    public void on4dayStay() {

    }

    @Override
    public void on5dayStay() {

    }

    @Override
    public void on6dayStay() {

    }

    @Override
    public void onWeekStay() {

    }

    @Override
    public void on14dayStay() {

    }

    @Override
    public void on30dayStay() {

    }
}
