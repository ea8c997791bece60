/*
 * Sends an ad-click report for one ad id on a background AsyncTask and tells the caller only about
 * errors. reportAdClick stores the callback, cancels any unfinished earlier request, wraps a
 * RequestCallBack in a new LoginRequestTask and starts it. doInBackground makes the ApiClient
 * call, and onError forwards to the stored callback.
 */
package com.norlatro.layout.advert;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.base.BaseControl;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class AdClickReportTask extends BaseControl {

    /**
     * Holds only the most recently started task; null until the first report, and replaced on
     * every later one.
     */
    private LoginRequestTask pendingTask;
    /**
     * Read when onError fires, so a newer reportAdClick call redirects an older, still-running
     * request's error to the newer callback.
     */
    private ActionCallBack actionCallback;

    public AdClickReportTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Calls onCancel only when a task exists and its status is not FINISHED; with no task or a
     * finished one it does nothing.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    public void reportAdClick(final ActionCallBack callBack, final String adId) {
        this.actionCallback = callBack;

        // Must run before pendingTask is overwritten, or the earlier task could no longer be
        // reached to cancel it.
        cancelPendingTask();

        pendingTask = new LoginRequestTask(mContext, new RequestCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                try {
                    Type type = new TypeToken<ResultWrapper>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();

                    return ApiClient.reportAdClick(type, adId);
                } catch (Exception e) {
                    throw new RequestException("广告点击统计失败！");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                if (actionCallback != null) {
                    // Always code 2 with null data; errorMsg and result are not passed on.
                    actionCallback.onActionResult(2, null);
                }
            }

        });

        // From Honeycomb on, execute() runs AsyncTasks one at a time on a serial thread, so the
        // thread pool is named to avoid queuing behind other tasks; older versions use execute().
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }
}
