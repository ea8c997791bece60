/*
 * Routes analytics calls from the app to one collector chosen from a bundled config file, and
 * starts the timer that produces retention events. init picks the collector and calls its
 * onAppCreate. initColloctor then passes the channel and sets a flag, and only after that do the
 * event, lifecycle and timer methods forward anything. If no collector is enabled, or
 * initColloctor has not run, every forwarding method does nothing.
 */
package com.norlatro.messagecollect;

import android.app.Activity;
import android.content.Context;

import com.norlatro.messagecollect.collect.CollectInterface;
import com.norlatro.messagecollect.collect.DouYinCollector;
import com.norlatro.messagecollect.collect.KuaiShouCollector;

import java.io.InputStream;
import java.util.Properties;

public class CollectManager {
    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     * CollectTimerReceiver reaches the manager through it.
     */
    private static CollectManager mCollectManager = null;
    /**
     * Null until init selects a collector. It stays null when the config enables none, which turns
     * every forwarding method into a no-op.
     */
    private CollectInterface collectInterface;
    /**
     * Set only by initColloctor. The forwarding methods check it, so events never reach a
     * collector that has seen onAppCreate but not the channel.
     */
    private boolean iniCollectEnd = false;

    private CollectManager() {

    }

    public static CollectManager getInstance() {
        if (mCollectManager != null) {
        } else {
            mCollectManager = new CollectManager();
        }
        return mCollectManager;
    }

    /**
     * Does nothing once a collector is chosen, so repeated calls never create a second collector
     * or repeat onAppCreate. While none is chosen, each call reads the config again.
     */
    public void init(Context context) {
        if (collectInterface == null) {
            boolean isJuLiangCollect = false;
            // A missing asset or key leaves the flag false. pp.get returns null, String.valueOf
            // turns that into "null", and parseBoolean returns false for anything but "true"
            // ignoring case.
            try (InputStream fis = context.getResources().getAssets().open("NorlaTroConfig.ini")) {
                Properties pp = new Properties();
                pp.load(fis);
                isJuLiangCollect = Boolean.parseBoolean(String.valueOf(pp.get("isJuLiangCollect")));
            } catch (Exception e) {

            }
            boolean isKWaiCollect = false;
            // The second flag is read only when the first is false, so with both set to true the
            // DouYin collector is used.
            if (!isJuLiangCollect) {
                try (InputStream fis = context.getResources().getAssets().open("NorlaTroConfig.ini")) {
                    Properties pp = new Properties();
                    pp.load(fis);
                    isKWaiCollect = Boolean.parseBoolean(String.valueOf(pp.get("isKWaiCollect")));
                } catch (Exception e) {

                }
            }
            if (isJuLiangCollect) {
                this.collectInterface = new DouYinCollector();
            } else if (isKWaiCollect) {
                this.collectInterface = new KuaiShouCollector();
            } else {
                this.collectInterface = null;
            }
            if (collectInterface != null) {
                this.collectInterface.onAppCreate(context);
            }
        }
    }

    /**
     * Must follow init. Called before it, collectInterface is null and the flag is not set, so
     * later events are dropped until this runs again.
     */
    public void initColloctor(Context context, String channel) {
        if (this.collectInterface != null) {
            this.collectInterface.init(context, channel);
            iniCollectEnd = true;
        }
    }

    public void setUserUniqueID(String userUniqueID) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.setUserUniqueID(userUniqueID);
        }
    }

    public void onEventRegister(String registerType, boolean isSuccess) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onEventRegister(registerType, isSuccess);
        }
    }

    public void onEventLogin(String loginType, boolean isSuccess) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onEventLogin(loginType, isSuccess);
        }
    }

    public void onEventPurchase(String productType, String productName, String productId, int productNum, String payType, boolean isSuccess, int amount) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onEventPurchase(productType, productName, productId, productNum, payType, isSuccess, amount);
        }
    }

    public void onResume(Activity activity) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onPause(activity);
        }
    }

    /**
     * Registers on the application context so the receiver is not tied to the activity passed in.
     * CollectTimerReceiver keeps at most one registered instance.
     */
    public void onTimeCollectStart(Context context) {
        if (this.collectInterface != null && iniCollectEnd) {
            CollectTimerReceiver.registerReceiver(context.getApplicationContext());
        }
    }

    public void onTimeCollectStop(Context context) {
        if (this.collectInterface != null && iniCollectEnd) {
            CollectTimerReceiver.unregisterReceiver(context.getApplicationContext());
        }
    }

    public void onOrderSubmit(int purchaseAmount) {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onOrderSubmit(purchaseAmount);
        }
    }

    public void onAppActive() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onAppActive();
        }
    }

    /**
     * The retention methods below are called from CollectTimerReceiver.report. Each one still
     * needs initColloctor to have run.
     */
    public void on24hStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on24hStay();
        }
    }

    public void onNextDayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onNextDayStay();
        }
    }

    public void on2dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on2dayStay();
        }
    }

    public void on3dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on3dayStay();
        }
    }

    public void on4dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on4dayStay();
        }
    }

    public void on5dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on5dayStay();
        }
    }

    public void on6dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on6dayStay();
        }
    }

    public void onWeekStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.onWeekStay();
        }
    }

    public void on14dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on14dayStay();
        }
    }

    public void on30dayStay() {
        if (this.collectInterface != null && iniCollectEnd) {
            this.collectInterface.on30dayStay();
        }
    }
}
