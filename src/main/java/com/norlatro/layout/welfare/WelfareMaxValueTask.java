/*
 * Looks up an ApplyWelfareMaxValueInfo for a given applyType through WelfareApi and reports it, or
 * a message, to an ActionCallBack. loadMaxValue cancels any unfinished earlier request, builds a
 * LoginRequestTask around a RequestCallBack, and starts it. doInBackground makes the call,
 * handleMaxValue checks the success payload, and onError provides a fallback message. Code 1
 * always carries a non-null info object; code 2 always carries a String.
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
import com.norlatro.layout.bean.welfare.ApplyWelfareMaxValueInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class WelfareMaxValueTask extends BaseControl {

    /**
     * Holds the request most recently started by loadMaxValue.
     */
    private LoginRequestTask pendingTask;

    public WelfareMaxValueTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Safe to call at any time in the sense that a null or FINISHED task is simply skipped.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    /**
     * applyType goes to the API unchanged; no range check is made here.
     */
    public void loadMaxValue(final ActionCallBack callback, final int applyType) {
        cancelPendingTask();
        pendingTask = new LoginRequestTask(mContext, new RequestCallBack() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<ApplyWelfareMaxValueInfo> doInBackground() throws RequestException {
                try {
                    // Subclassing TypeToken keeps the generic argument ApplyWelfareMaxValueInfo
                    // available to Gson at runtime.
                    Type type = new TypeToken<ResultWrapper<ApplyWelfareMaxValueInfo>>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    return WelfareApi.getApplyWelfareMaxValue(type, applyType);
                } catch (Exception e) {
                    // The printed trace is kept; the exception itself becomes a RequestException
                    // with fixed text.
                    e.printStackTrace();
                    throw new RequestException("(MixSDK)获取道具自选列表失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // The cast passes null through to handleMaxValue, which turns it into code 2.
                handleMaxValue(resultMsg, (ApplyWelfareMaxValueInfo) result);
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                // Covers both a null and an empty errorMsg with the same fallback.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "(MixSDK)获取公告列表失败，请稍后再试";
                }
                if (callback != null) {
                    callback.onActionResult(2, errorMsg);
                }
            }

            private void handleMaxValue(String result, ApplyWelfareMaxValueInfo info) {
                // Nothing is reported when no callback was given.
                if (callback != null) {
                    if (info != null) {
                        callback.onActionResult(1, info);
                    } else {
                        callback.onActionResult(2, "数据获取异常");
                    }
                }
            }

        });

        // The shared thread pool is chosen from Honeycomb on; earlier versions run through
        // execute().
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }

}
