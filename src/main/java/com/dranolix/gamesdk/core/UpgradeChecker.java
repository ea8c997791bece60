/*
 * Runs one update check off the main thread and, depending on the reply, either hands a pending
 * upgrade to FixManager or starts SDK init and moves on to the hot-fix step. checkUpdate stores
 * version, channel and the callback, then starts a V2UpdateTask or an UpdateTask that is given
 * this checker. doInBackground reads the stored fields to call ApiClient, and onResponse consumes
 * the reply. Only one task is held at a time, and a new check cancels an unfinished earlier one.
 */
package com.dranolix.gamesdk.core;

import android.content.Context;
import android.os.AsyncTask;

import com.dranolix.gamesdk.api.OUniApi;
import com.dranolix.gamesdk.api.OUniException;
import com.dranolix.gamesdk.callback.OUniActionCallBack;
import com.dranolix.gamesdk.callback.OUniRequestCallBack;
import com.dranolix.gamesdk.component.SdkInfo;
import com.dranolix.gamesdk.manager.FixManager;
import com.dranolix.gamesdk.manager.ServerManager;
import com.dranolix.gamesdk.model.bean.UpdataResponse;
import com.dranolix.gamesdk.net.ApiClient;
import com.dranolix.gamesdk.task.InitSdkTask;
import com.dranolix.gamesdk.task.RequestTask;
import com.dranolix.gamesdk.task.UpdateTask;
import com.dranolix.gamesdk.task.V2UpdateTask;
import com.dranolix.gamesdk.utils.Utils;
import com.pudding.log.Logger;
import com.ylwl.fixpatch.AntilazyLoad;

import java.io.InputStream;
import java.util.Properties;

/**
 * 检查升级
 */
public class UpgradeChecker extends BaseTask implements OUniRequestCallBack {

    /**
     * Inputs saved by checkUpdate for doInBackground and onResponse. They are overwritten on each
     * check, so they must be set before the task runs.
     */
    private String version;
    private String channel;
    private OUniActionCallBack callback;
    private UpdataResponse mUpdataResponse;
    private RequestTask task;

    public UpgradeChecker(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public void checkUpdate(final OUniActionCallBack callback, final String version, final String channel) {

        this.callback = callback;
        this.version = version;
        this.channel = channel;
        cancelTask();
        // OUniApi.isV2JHState chooses the task type. Both types receive this checker as their
        // request callback.
        task = OUniApi.isV2JHState() ? new V2UpdateTask(mContext, this) : new UpdateTask(mContext, this);
        // On Honeycomb and later, the thread pool executor lets this check run alongside other
        // AsyncTasks rather than queuing on the serial executor.
        if (Utils.hasHoneycomb()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * Any failure in ApiClient.request is replaced by an OUniException with a fixed retry message,
     * so the original cause is not passed on.
     */
    @Override
    public Object doInBackground() throws OUniException {
        try {
            return ApiClient.request(UpdataResponse.class, version, channel);
        } catch (Exception e) {
            throw new OUniException("升级检查失败，请重试！");
        }
    }

    /**
     * Does nothing when no check has started or when the last task has FINISHED. Otherwise it
     * calls that task's onCancel.
     */
    public void cancelTask() {
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.onCancel();
            }
        }
    }

    @Override
    public void onResponse(int successState, String message, Object object) {

        // Only successState 1 together with an UpdataStatus that parses to 1 counts as a pending
        // upgrade. In that case FixManager takes over, and neither init nor the callback runs
        // here. A non-numeric status makes Integer.parseInt throw out of this method.
        if (successState == 1) {
            mUpdataResponse = (UpdataResponse) object;
            if (mUpdataResponse != null && mUpdataResponse.getUpdataStatus() != null) {
                if (Integer.parseInt(mUpdataResponse.getUpdataStatus()) == 1) {
                    FixManager.getInstance().handleUpdate(mContext, mUpdataResponse);
                    return;
                }
            }
        }

        boolean hotFix = false;
        // Reads HotFixFromPlatform from an assets properties file. A missing file, or a missing
        // key (get returns null, so toString throws), is logged and leaves hotFix false. Only the
        // text "true", in any letter case, sets it.
        try (InputStream fileInputStream = mContext.getResources().getAssets().open("MixBackDoor.ini")) {
            Properties properties = new Properties();
            properties.load(fileInputStream);
            hotFix = Boolean.parseBoolean(properties.get("HotFixFromPlatform").toString());
        } catch (Exception exception) {
            Logger.e(exception.getMessage());
        }

        // SDK init is started on every path that reaches this point, before the callback or the
        // hot-fix check, and it runs asynchronously.
        InitSdkTask initSdkTask = new InitSdkTask(mContext);
        if (Utils.hasHoneycomb()) {
            initSdkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            initSdkTask.execute();
        }

        // When the flag is set, the caller receives success (1) at once and the server hot-fix
        // check is skipped. Otherwise ServerManager is handed the same callback.
        if (hotFix) {
            callback.onActionResult(1, null);
        } else {
            ServerManager.getInstance().checkHotFix(
                    mContext,
                    callback,
                    "6.0",
                    SdkInfo.getInstance().getSDKVersion(),
                    "6.0",
                    SdkInfo.getInstance().getFixSDKVersion(),
                    OUniApi.getDeepChannel());
        }
    }
}
