/*
 * Submits a prop selection application on a background task and reports the outcome through an
 * ActionCallBack. submitPropApply builds a LoginRequestTask whose RequestCallBack calls
 * WelfareApi.submitPropApply in doInBackground and then routes the result to onSuccess or onError.
 * Success hands the callback code 1 with the inner wrapper, and failure hands it code 2 with a
 * FailPublicBean. The task field is shared with cancelTask, so each new submission first cancels
 * any unfinished earlier one.
 */
package com.norlatro.layout.welfare;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.api.WelfareApi;
import com.norlatro.layout.base.BaseControl;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.welfare.FailPublicBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

import org.json.JSONArray;

public class PropApplyRequest extends BaseControl {
    /**
     * Most recent task started by submitPropApply; null until the first call.
     */
    private LoginRequestTask task;

    public PropApplyRequest(Context context) {
        super(context);
    }

    /**
     * Calls onCancel only on a task that exists and has not reached FINISHED, so calling this with
     * no task or a finished one does nothing.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void submitPropApply(final int num, final JSONArray array, final String roleId, final
                                String serverName, final ActionCallBack callback) {
        // Runs before the field is overwritten, so an unfinished earlier submission still receives
        // onCancel while its reference is held.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                ResultWrapper resultWrapper = null;
                try {
                    // The type token describes a wrapper whose data is itself a ResultWrapper of
                    // FailPublicBean, which is the shape that onSuccess and onError cast back to.
                    resultWrapper = WelfareApi.submitPropApply(new TypeToken<ResultWrapper<ResultWrapper<FailPublicBean>>>() {
                    }.getType(), num, array, roleId, serverName);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, parsing included, is replaced by a RequestException with a
                    // fixed message; the cause is only printed.
                    throw new RequestException("(MixSDK)道具自选申请提交失败，请稍后再试01");
                }
                return resultWrapper;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                onPropApplyResult(msg, (ResultWrapper<FailPublicBean>) object);
            }

            public void onPropApplyResult(String msg, ResultWrapper<FailPublicBean> wrapper) {
                if (callback != null) {
                    callback.onActionResult(1, wrapper);
                }
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                if (resultWrapper != null) {
                    // Unwraps two levels: the outer wrapper's data is the inner wrapper, whose
                    // data is the FailPublicBean; either level may be null.
                    ResultWrapper<FailPublicBean> wrapper = (ResultWrapper<FailPublicBean>) resultWrapper.getData();
                    FailPublicBean info = null;
                    if(wrapper!=null){
                        info = wrapper.getData();
                    }
                    if(callback != null) {
                        // Both branches put the outer wrapper's error message into the bean, so
                        // the callback gets a non-null FailPublicBean here; the error argument is
                        // not used in this branch.
                        if (info == null){
                            info = new FailPublicBean();
                            info.setMsg(resultWrapper.getErrcMsg());
                            callback.onActionResult(2, info);
                        } else {
                            info.setMsg(resultWrapper.getErrcMsg());
                            callback.onActionResult(2, info);
                        }
                    }
                } else {
                    // With no wrapper at all, a new bean carries a fixed message instead of the
                    // error text.
                    if(callback != null){
                        FailPublicBean info = new FailPublicBean();
                        info.setMsg("(MixSDK)提交失败，稍后再试");
                        callback.onActionResult(2, info);
                    }
                }
            }
        });

        // On Honeycomb and later, execute() would queue on AsyncTask's serial executor; the thread
        // pool lets this request run alongside others.
        if (SystemUtils.isHoneycombOrLater()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
