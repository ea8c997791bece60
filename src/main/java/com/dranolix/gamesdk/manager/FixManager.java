/*
 * Shows a forced-update dialog built from an UpdataResponse: updataContent becomes the message and
 * the button opens updataUrl through an ACTION_VIEW intent. handleUpdate needs a live Activity,
 * taken from the given context or else from OUniSDKManager's main activity; with neither, it only
 * logs.
 */
package com.dranolix.gamesdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dranolix.gamesdk.model.bean.UpdataResponse;
import com.pudding.log.Logger;

/**
 * 强制更新
 */
public class FixManager {

    private static FixManager instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized FixManager getInstance() {
        if (instance == null) {
            instance = new FixManager();
        }
        return instance;
    }

    /**
     * Shows a dialog that cannot be dismissed; its button opens the new package's address. The game
     * does not go on.
     */
    public void handleUpdate(Context context, final UpdataResponse response) {
        // A context that is not an Activity, such as the application, cannot host a dialog, hence
        // the fallback.
        final Activity activity = context instanceof Activity ? (Activity) context : OUniSDKManager.getInstance().getMalinActivity();
        // Nothing is shown on a missing or finishing activity; the update is only logged.
        if (activity == null || activity.isFinishing()) {
            Logger.e("FixManager: no activity to show the update on");
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(response.getUpdataContent())
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .show();
        // Set after show, so that the button keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUpdataUrl()))));
    }
}
