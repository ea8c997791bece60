/*
 * Loads the welfare center data for a role, one page at a time, on a background task and reports
 * it through an ActionCallBack. loadWelfareCenter cancels any unfinished earlier load in the task
 * field, then starts a LoginRequestTask that passes roleId, size and page to
 * WelfareApi.getWelfareCenter. A non-null WelfareCenterBean is delivered with code 1. A null bean
 * or any error is delivered with code 2 and a String message.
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
import com.norlatro.layout.bean.welfare.WelfareCenterBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

public class WelfareCenterRequest extends BaseControl {

    /**
     * Latest load task; read by cancelTask and replaced on each load.
     */
    private LoginRequestTask task;

    public WelfareCenterRequest(Context context) {
        super(context);
    }

    /**
     * A null or FINISHED task is ignored; otherwise onCancel is called.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void loadWelfareCenter(final ActionCallBack callback, final String roleId, final int size, final int page) {
        // Runs before reassignment so the earlier unfinished load is still reachable to cancel.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<WelfareCenterBean> doInBackground() throws RequestException {
                ResultWrapper<WelfareCenterBean> result = null;
                try {
                    result = WelfareApi.getWelfareCenter(new TypeToken<ResultWrapper<WelfareCenterBean>>() {
                    }.getType(), roleId, size, page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // All exceptions become one RequestException with a fixed message; the cause
                    // is only printed.
                    throw new RequestException("(MixSDK)获取福利中心数据失败，请稍后再试");
                }
                return result;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // The cast expects the WelfareCenterBean named in the type token.
                onWelfareCenterResult(msg, (WelfareCenterBean) object);
            }

            public void onWelfareCenterResult(String msg, WelfareCenterBean bean) {
                // Only the bean itself is checked; empty fields inside it still count as success.
                if (bean != null){
                    if (callback != null) {
                        callback.onActionResult(1, bean);
                    }
                } else {
                    if (callback != null) {
                        callback.onActionResult(2, "数据获取异常");
                    }
                }
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                // Null or empty error text falls back to a fixed default before reaching the
                // callback.
                if (TextUtils.isEmpty(error)) {
                    error = "(MixSDK)获取公告列表失败，请稍后再试";
                }
                if (callback != null) {
                    callback.onActionResult(2, error);
                }
            }
        });

        // Honeycomb and later use the thread pool so this load is not queued behind other
        // AsyncTasks.
        if (SystemUtils.isHoneycombOrLater()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
