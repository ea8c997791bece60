/*
 * Fetches a RebateGearListInfo from WelfareApi for a caller-built RebateGearListRequestBody and
 * reports it through an ActionCallBack. loadRebateGears cancels any unfinished earlier task,
 * creates a LoginRequestTask around a RequestCallBack and starts it. The callback's doInBackground
 * performs the request, handleGearList checks the payload on success, and onError covers failures
 * with a fallback text. A response is accepted only when both the info object and its list are
 * non-null.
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
import com.norlatro.layout.bean.request.RebateGearListRequestBody;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.welfare.RebateGearListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class RebateGearListTask extends BaseControl {

    /**
     * Tracks only the most recent request so it can be cancelled or replaced.
     */
    private LoginRequestTask pendingTask;

    public RebateGearListTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Skips onCancel for a missing task and for one whose status is FINISHED.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    /**
     * requestBody is sent as given; nothing here checks its fields or whether it is null.
     */
    public void loadRebateGears(final ActionCallBack callBack, final RebateGearListRequestBody requestBody) {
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
            public ResultWrapper<RebateGearListInfo> doInBackground() throws RequestException {
                try {
                    // Gson needs the full parameterized type, which this anonymous TypeToken
                    // subclass supplies at runtime.
                    Type type = new TypeToken<ResultWrapper<RebateGearListInfo>>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    return WelfareApi.getRebateGearList(type, requestBody);
                } catch (Exception e) {
                    // After printing the trace, the cause is discarded and only the fixed
                    // RequestException text remains.
                    e.printStackTrace();
                    throw new RequestException("(MixSDK)获取档位列表失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // Any payload type other than RebateGearListInfo would fail this cast; null passes
                // it.
                handleGearList(resultMsg, (RebateGearListInfo) result);
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                // Both null and "" trigger the fallback text.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "(MixSDK)获取档位列表失败，请稍后再试";
                }
                if (callBack != null) {
                    callBack.onActionResult(2, errorMsg);
                }
            }

            private void handleGearList(String result, RebateGearListInfo info) {
                // Only null is checked, so an empty list is still delivered with code 1; a null
                // info or null list gets code 2.
                if ((info == null) || (info.getList() == null)) {
                    if (callBack != null) {
                        callBack.onActionResult(2, "(MixSDK)数据异常");
                    }
                    return;
                }
                if (callBack != null) {
                    callBack.onActionResult(1, info);
                }
            }

        });

        // Runs on the shared thread pool from Honeycomb on, and through execute() on older
        // versions.
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }
}
