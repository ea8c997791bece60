/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and tells FloatLifecycleManager when the reason extra
 * says the home or recent-apps key was pressed. One instance is shared through getInstance. The
 * receiver unregisters itself and clears that instance once the app's process is no longer running
 * or MixSDK is not initialised.
 */
package com.norlatro.layout.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

/**
 * 系统广播，用于监听home、recent键
 *
 */
public class SystemDialogReceiver extends BroadcastReceiver {

    /**
     * Extra key and values that the system puts on the close-dialogs broadcast; a reason other
     * than these two values is ignored.
     */
    String SYSTEM_DIALOG_REASON_KEY = "reason";
    String SYSTEM_DIALOG_REASON_HOME_KEY_VALUE = "homekey";
    String SYSTEM_DIALOG_REASON_RECENT_APPS_VALUE = "recentapps";

    private static SystemDialogReceiver instance = null;

    private SystemDialogReceiver() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public static SystemDialogReceiver getInstance() {
        if (instance == null) {
            instance = new SystemDialogReceiver();
        }
        return instance;
    }

    /**
     * Returns the instance without creating one, so it is null before the first getInstance or
     * after the receiver has removed itself.
     */
    public static SystemDialogReceiver peekInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks run before any action, so a stale registration removes itself on its next
        // broadcast instead of acting.
        if (instance != null) {
            if (!SystemUtils.isAppProcessRunning(context, context.getPackageName())) {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
                return;
            }
        }
        if (!MixSDK.isInited()) {
            context.getApplicationContext().unregisterReceiver(instance);
            instance = null;
            return;
        }
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY_VALUE)) {
                    FloatLifecycleManager.getInstance().onSystemKeyPressed();
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS_VALUE)) {
                    FloatLifecycleManager.getInstance().onSystemKeyPressed();
                }
            }
        }
    }

}
