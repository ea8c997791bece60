/*
 * Turns the system's per-minute clock broadcast into retention milestones measured from the first
 * time the app was seen active. One receiver instance and the context it reports with are kept in
 * static fields. Registration therefore happens once, and unregistering clears the instance so a
 * later start can register again. Every tenth tick it reads the current time through a reflective
 * call, stores the first time in CollectSharedPreferences and forwards the matching milestone to
 * CollectManager. Past sixty days it unregisters itself.
 */
package com.norlatro.messagecollect;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CollectTimerReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every registerReceiver call. report uses it for preferences and for
     * unregistering itself.
     */
    private static Context mContext;
    private static CollectTimerReceiver mSystemTimerReceiver;
    /**
     * Starts equal to the interval so the first tick reports at once: 10 becomes 11, which is not
     * below 10. After that it resets to 0 and the next nine ticks are skipped, so reports run on
     * every tenth tick.
     */
    private static int mElapsedTime = 10;
    private static float mIntervalTime = 10F;

    public static boolean hasRegisterReceiver() {
        return mSystemTimerReceiver != null;
    }

    /**
     * ACTION_TIME_TICK can only be received by a receiver registered in code, so the filter is
     * built here rather than declared in the manifest.
     */
    public static void registerReceiver(Context context) {
        CollectTimerReceiver.mContext = context;
        if (mSystemTimerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            mSystemTimerReceiver = new CollectTimerReceiver();
            context.registerReceiver(mSystemTimerReceiver, intentFilter);
        }
    }

    public static void unregisterReceiver(Context context) {
        if (mSystemTimerReceiver != null && context != null) {
            context.getApplicationContext().unregisterReceiver(mSystemTimerReceiver);
            mSystemTimerReceiver = null;
        }
    }

    //当接收到系统发送的广播时，系统自动执行该方法
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (intent.getAction() == null) return;
        // Only ticks do work. Time and time zone changes are received but fall through with no
        // action, and any exception from report is swallowed so a tick never crashes the app.
        switch (Objects.requireNonNull(intent.getAction())) {
            case Intent.ACTION_TIME_TICK: {
                try {
                    report();
                } catch (Exception e) {

                }
                return;
            }
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED: {
                break;
            }
        }
    }

    private void report() {
        mElapsedTime += 1;
        if (mElapsedTime < mIntervalTime) {
            return;
        }
        mElapsedTime = 0;
        // 0 means no first time has been stored yet. It is both the default here and the value the
        // next branch checks.
        long firstTime = CollectSharedPreferences.getInstance(mContext).loadLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, 0L);
        long nowTime = getTime();
        // The first report only records the start time. If getTime failed and returned 0, nothing
        // is saved and the next report tries again.
        if (firstTime == 0) {
            if (nowTime > 0) {
                CollectSharedPreferences.getInstance(mContext).saveLongKey(CollectSharedPreferences.APP_ACTIVE_FIRST_TIME, nowTime);
            }
            return;
        } else if (nowTime > firstTime) {
            long diffTime = nowTime - firstTime;
            long time30dayStay = 1000L * 60 * 60 * 24 * 30;
            // Stops at 60 days, twice the 30-day span. Between 30 and 60 days, on30dayStay is
            // called on every report.
            if (diffTime >= time30dayStay + time30dayStay) {
                //超过末留存埋点停止计时
                unregisterReceiver(mContext);
            } else {
                //计算当前年月日
                long timeNextDayStay = 1000L * 60 * 60 * 24 * 1;
                Calendar firstCalendar = Calendar.getInstance();
                firstCalendar.setTime(new Date(firstTime));
                int firstDay = firstCalendar.get(Calendar.DAY_OF_MONTH);
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTime(new Date(nowTime));
                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                // Next-day fires when the day of month in the default time zone differs and at
                // most 24 hours have passed. Example: first at 23:00, now 01:00 the next day, a
                // diff of 2 hours.
                if (nowDay != firstDay && diffTime <= timeNextDayStay && diffTime > 0) {
                    CollectManager.getInstance().onNextDayStay();
                }

                //指标埋点部分
                long time24hStay = 1000L * 60 * 60 * 24 * 1;
                long time2dayStay = 1000L * 60 * 60 * 24 * 2;
                long time3dayStay = 1000L * 60 * 60 * 24 * 3;
                long time4dayStay = 1000L * 60 * 60 * 24 * 4;
                long time5dayStay = 1000L * 60 * 60 * 24 * 5;
                long time6dayStay = 1000L * 60 * 60 * 24 * 6;
                long timeWeekStay = 1000L * 60 * 60 * 24 * 7;
                long time14dayStay = 1000L * 60 * 60 * 24 * 14;
                // At most one milestone matches per report, chosen by the half-open range diffTime
                // falls in. Example: 3.5 days lies in [3, 4) days and calls on3dayStay. The same
                // milestone is sent again on each report inside its range.
                if (diffTime >= time24hStay && diffTime < time2dayStay) {
                    CollectManager.getInstance().on24hStay();
                } else if (diffTime >= time2dayStay && diffTime < time3dayStay) {
                    CollectManager.getInstance().on2dayStay();
                } else if (diffTime >= time3dayStay && diffTime < time4dayStay) {
                    CollectManager.getInstance().on3dayStay();
                } else if (diffTime >= time4dayStay && diffTime < time5dayStay) {
                    CollectManager.getInstance().on4dayStay();
                } else if (diffTime >= time5dayStay && diffTime < time6dayStay) {
                    CollectManager.getInstance().on5dayStay();
                } else if (diffTime >= time6dayStay && diffTime < timeWeekStay) {
                    CollectManager.getInstance().on6dayStay();
                } else if (diffTime >= timeWeekStay && diffTime < time14dayStay) {
                    CollectManager.getInstance().onWeekStay();
                } else if (diffTime >= time14dayStay && diffTime < time30dayStay) {
                    CollectManager.getInstance().on14dayStay();
                } else if (diffTime >= time30dayStay) {
                    CollectManager.getInstance().on30dayStay();
                }
            }
        }
    }

    /**
     * Loads the class by name and calls getNewTime on a new instance made with its no-argument
     * constructor. The result is unboxed to long and compared with millisecond spans in report.
     * Any failure, including a missing class, logs and returns 0.
     */
    private long getTime() {
        long time = 0L;
        try {
            Class<?> mixSdkClass = Class.forName("com.norlatro.layout.main.MixSDK");
            Object obj = mixSdkClass.newInstance();
            Method getNewTimeNethod = mixSdkClass.getDeclaredMethod("getNewTime");
            time = (long) getNewTimeNethod.invoke(obj);
        } catch (Exception e) {
            Log.e("CollectTimerReceiver", "com.norlatro.layout.main.MixSDK.getNewTime method call exception");
        }
        return time;
    }
}
