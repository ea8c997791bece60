/*
 * Walks a permission array one entry at a time. ask skips entries already granted, shows an
 * explanation dialog for the first missing one, and recurses from the next index when the dialog's
 * listener runs. Once the index passes the end, every permission is checked again. The callback
 * then gets 1 with an empty list, or 2 with the ones still denied. Only one dialog is open at a
 * time, and the callback fires only after the last dialog's listener runs.
 */
package com.norlatro.layout.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;

import java.util.ArrayList;

/**
 * 逐个申请权限：每个尚未授予的权限先用 PermissionDialog 说明用途，由玩家决定是否向系统申请。全部问过后
 * 回调：全部已授予为 1，否则为 2，数据是未授予的权限。
 */
public class PermissionUtils {

    public static void requestPermissions(Activity activity, String[] permissions, ActionCallBack callBack) {
        requestPermissionsRetry(activity, permissions, callBack, false);
    }

    /** hideTips 为 true 时，系统拒绝后不再弹出去设置页的提示。 */
    public static void requestPermissionsRetry(Activity activity, String[] permissions, ActionCallBack callBack, boolean hideTips) {
        ask(activity, permissions, 0, callBack, hideTips);
    }

    private static void ask(final Activity activity, final String[] permissions, int index, final ActionCallBack callBack,
                            final boolean hideTips) {
        // Skipping granted entries here means that when everything is already granted, no dialog
        // is shown and 1 is reported at once.
        while (index < permissions.length && granted(activity, permissions[index])) {
            index++;
        }
        if (index == permissions.length) {
            // Re-checks every permission, not only the ones asked about, because any of them may
            // have been granted or refused while the dialogs were open.
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (!granted(activity, permission)) {
                    denied.add(permission);
                }
            }
            callBack.onActionResult(denied.isEmpty() ? 1 : 2, denied);
            return;
        }
        // next is fixed before the listener is built, so the click resumes after this permission;
        // e.g. index 1 of 3 continues at 2.
        final int next = index + 1;
        View.OnClickListener goOn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissDialog();
                ask(activity, permissions, next, callBack, hideTips);
            }
        };
        // What the dialog does with the permission and hideTips is up to DialogManager; this code
        // only continues when goOn runs.
        DialogManager.getInstance().showPermissionDialog(activity, permissions[index], hideTips, goOn);
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
