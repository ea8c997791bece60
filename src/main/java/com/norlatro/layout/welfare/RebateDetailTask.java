/*
 * Loads the WelfareRebateDetailInfo for one associatedId from WelfareApi in the background and
 * passes it, or a message, to an ActionCallBack. loadRebateDetail cancels the unfinished previous
 * request, wraps a RequestCallBack in a new LoginRequestTask and starts it. doInBackground makes
 * the call, onSuccess routes through handleRebateDetail, and onError fills in a fallback message
 * when none is given. Code 2 always comes with a String and code 1 with the info object.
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
import com.norlatro.layout.bean.welfare.WelfareRebateDetailInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class RebateDetailTask extends BaseControl {

    /**
     * Last task started by loadRebateDetail; cancelPendingTask and the next load both act on it.
     */
    private LoginRequestTask pendingTask;

    public RebateDetailTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Does nothing before the first load or after the task reaches FINISHED.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    public void loadRebateDetail(final ActionCallBack actionCallBack, final int associatedId) {
        // Cancelling first keeps two detail requests from both reporting to callbacks when loads
        // are issued in quick succession.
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
            public ResultWrapper<WelfareRebateDetailInfo> doInBackground() throws RequestException {
                try {
                    // The anonymous subclass records ResultWrapper<WelfareRebateDetailInfo> as a
                    // runtime Type for Gson parsing.
                    Type type = new TypeToken<ResultWrapper<WelfareRebateDetailInfo>>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    return WelfareApi.getRebateDetail(type, associatedId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure of the call, network or parsing, surfaces as this one
                    // RequestException text.
                    throw new RequestException("(MixSDK)获取福利详情失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // A null result passes the cast and is then reported as code 2 by
                // handleRebateDetail.
                handleRebateDetail(resultMsg, (WelfareRebateDetailInfo) result);
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                // A null or empty errorMsg is replaced so the callback never receives an empty
                // string.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "(MixSDK)获取福利详情失败，请稍后再试";
                }
                if (actionCallBack != null) {
                    actionCallBack.onActionResult(2, errorMsg);
                }
            }

            private void handleRebateDetail(String result, WelfareRebateDetailInfo info) {
                // Early return keeps the null info from ever reaching code 1.
                if (info == null) {
                    if (actionCallBack != null) {
                        actionCallBack.onActionResult(2, "(MixSDK)数据异常");
                    }
                    return;
                }
                if (actionCallBack != null) {
                    actionCallBack.onActionResult(1, info);
                }
            }

        });

        // The thread pool is used from Honeycomb on because plain execute() there runs tasks
        // serially.
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }
}
