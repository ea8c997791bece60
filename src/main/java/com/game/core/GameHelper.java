/*
 * Keeps one static activity for later calls from the engine and adds it to Bugly crash reports.
 */
package com.game.core;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Keeps the game's activity for the engine's calls, and tags the crash reports once Bugly is set up.
 */
public class GameHelper {

    /**
     * Holds the activity last passed to init; init must run before buglyInitFuncion reads it.
     */
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * Called after CrashReport.initCrashReport: each report then names the game's package and its activity.
     */
    public static void buglyInitFuncion() {
        // Both values come from the stored activity, so reports carry its package name and its
        // simple class name.
        CrashReport.setAppPackage(sActivity.getApplicationContext(), sActivity.getPackageName());
        CrashReport.putUserData(sActivity.getApplicationContext(), "activity", sActivity.getClass().getSimpleName());
    }
}
