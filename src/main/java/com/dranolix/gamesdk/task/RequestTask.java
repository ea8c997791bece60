/*
 * Bridges a BaseTask to an AsyncTask. onPreExecute and doInBackground delegate to the task. An
 * OUniException is caught and its message is stored. onPostExecute then calls OUniRequestCallBack
 * on the main thread with state 1 or 2.
 */
package com.dranolix.gamesdk.task;

import android.os.AsyncTask;

import com.dranolix.gamesdk.api.OUniException;
import com.dranolix.gamesdk.callback.OUniRequestCallBack;
import com.dranolix.gamesdk.core.BaseTask;

/**
 * 在后台线程执行 BaseTask，结果回到主线程：onResponse(1, null, 结果) 或 onResponse(2, 原因, null)
 */
public class RequestTask extends AsyncTask<Void, Void, Object> {

    private final BaseTask baseTask;
    private final OUniRequestCallBack callBack;
    /**
     * Set on the worker thread; it decides in onPostExecute whether the call failed.
     */
    private String errorMessage;

    public RequestTask(BaseTask baseTask, OUniRequestCallBack callBack) {
        this.baseTask = baseTask;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        baseTask.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            return baseTask.doInBackground();
        } catch (OUniException e) {
            // Only OUniException is turned into a failure result; its message becomes the callback
            // text.
            errorMessage = e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The outcome is chosen by errorMessage, not by the result, so a null result with no error
        // still counts as success.
        if (errorMessage != null) {
            callBack.onResponse(2, errorMessage, null);
        } else {
            callBack.onResponse(1, null, result);
        }
    }

    /**
     * 取消请求：不再回调
     */
    public void onCancel() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so onResponse is
        // never called.
        cancel(true);
    }
}
