/*
 * Requests a one-step reissue of titles for a server on a background task and reports the outcome
 * through an ActionCallBack. reissueTitle cancels any unfinished earlier request in the task
 * field, then starts a LoginRequestTask that calls WelfareApi.reissueTitle with serverId, cfi and
 * substr. Success passes the delivered object on unchanged with code 1, and failure passes a
 * String message with code 2.
 */
package com.norlatro.layout.welfare;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.api.WelfareApi;
import com.norlatro.layout.base.BaseControl;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

public class TitleReissueRequest extends BaseControl {

    /**
     * Latest reissue task, shared with cancelTask.
     */
    private LoginRequestTask task;

    public TitleReissueRequest(Context context) {
        super(context);
    }

    /**
     * Only a task that is present and not FINISHED is cancelled.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void reissueTitle(final ActionCallBack callback, final String serverId, final int cfi, final String substr) {
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                ResultWrapper resultWrapper = null;
                try {
                    // A plain ResultWrapper token is used, so no typed data class is declared for
                    // the response.
                    resultWrapper = WelfareApi.reissueTitle(new TypeToken<ResultWrapper>() {
                    }.getType(), serverId, cfi, substr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception becomes a RequestException with a fixed message; the cause
                    // is only printed.
                    throw new RequestException("(MixSDK)一键重新发放失败，请稍后再试");
                }
                return resultWrapper;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // No cast or null check: whatever object the task delivers, null included, goes
                // straight to the callback.
                if (callback != null){
                    callback.onActionResult(1, object);
                }
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                // A null or empty error text is replaced by a fixed default.
                if(TextUtils.isEmpty(error)){
                    error = "(MixSDK)一键重新发放失败，请稍后再试";
                }
                if(callback != null){
                    callback.onActionResult(2, error);
                }
            }
        });

        // On Honeycomb and later the request runs on the thread pool instead of the serial
        // executor.
        if (SystemUtils.isHoneycombOrLater()){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
