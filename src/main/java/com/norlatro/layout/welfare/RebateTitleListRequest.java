/*
 * Loads one page of the rebate title list on a background task and reports it through an
 * ActionCallBack. loadRebateTitles cancels any unfinished earlier load held in the task field,
 * then starts a LoginRequestTask whose doInBackground calls WelfareApi.getRebateTitleList with the
 * page, size and stype values. onSuccess passes the result on with code 1 only when both the info
 * and its list are present. Every failure reaches the callback as code 2 with a String message,
 * not a bean.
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
import com.norlatro.layout.bean.welfare.RebateTitleListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

public class RebateTitleListRequest extends BaseControl {

    /**
     * Latest load task, shared with cancelTask; null before the first load.
     */
    private LoginRequestTask task;

    public RebateTitleListRequest(Context context) {
        super(context);
    }

    /**
     * Skips a null task and one already FINISHED; only a pending or running task gets onCancel.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void loadRebateTitles(final ActionCallBack callback, final int page,
                                 final int size, final int stype) {
        // Cancelling first keeps a single live load per instance, because the old task's reference
        // is lost once the field is reassigned.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<RebateTitleListInfo> doInBackground() throws RequestException {
                ResultWrapper<RebateTitleListInfo> resultWrapper = null;
                try {
                    resultWrapper = WelfareApi.getRebateTitleList(new TypeToken<ResultWrapper<RebateTitleListInfo>>() {
                    }.getType(), page, size, stype);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wraps every exception in a RequestException with a fixed message; the
                    // original is only printed.
                    throw new RequestException("(MixSDK)获取称号列表失败，请稍后再试");
                }
                return resultWrapper;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // The cast assumes the delivered object is the RebateTitleListInfo named in the
                // type token.
                onRebateTitlesResult(msg, (RebateTitleListInfo) object);
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                // TextUtils.isEmpty treats null and "" alike, so the callback never gets an empty
                // message.
                if(TextUtils.isEmpty(error)){
                    error = "(MixSDK)获取称号列表失败，请稍后再试";
                }
                if(callback != null){
                    callback.onActionResult(2, error);
                }
            }

            public void onRebateTitlesResult(String msg, RebateTitleListInfo info) {
                // A present info with a null list counts as a failure, while an empty list still
                // counts as success.
                if (info == null || info.getList() == null) {
                    if (callback != null) {
                        callback.onActionResult(2, "(MixSDK)数据异常");
                    }
                } else {
                    if (callback != null){
                        callback.onActionResult(1, info);
                    }
                }
            }
        });
        // Uses the thread pool on Honeycomb and later instead of the serial default of execute().
        if (SystemUtils.isHoneycombOrLater()){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
