/*
 * Sends a title application for a role on a given server on a background task and reports the
 * outcome through an ActionCallBack. applyTitle cancels any unfinished earlier application in the
 * task field, then starts a LoginRequestTask that passes roleId, serverId, cfi, title and period
 * to WelfareApi.applyTitle. Success hands the callback code 1 with the inner ResultWrapper. Every
 * failure hands it code 2 with a FailPublicBean whose message is the server's error text, the
 * error argument, or a fixed default, in that order of preference.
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
import com.norlatro.layout.bean.welfare.FailPublicBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

public class TitleApplyRequest extends BaseControl {

    /**
     * Latest application task; null until applyTitle is first called.
     */
    private LoginRequestTask task;

    public TitleApplyRequest(Context context) {
        super(context);
    }

    /**
     * Leaves a null or FINISHED task alone, so it is harmless to call at any time.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void applyTitle(final ActionCallBack callback, final String roleId, final
                           String serverId, final int cfi, final String title, final int period) {
        // The old task is cancelled while the field still refers to it; after reassignment it
        // could not be reached.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper doInBackground() throws RequestException {
                ResultWrapper resultWrapper = null;
                try {
                    // The nested type token makes the outer wrapper's data another ResultWrapper
                    // of FailPublicBean, matching the casts in onSuccess and onError.
                    resultWrapper = WelfareApi.applyTitle(new TypeToken<ResultWrapper<ResultWrapper<FailPublicBean>>>() {
                    }.getType(), roleId, serverId, cfi, title, period);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes a RequestException with a fixed message; the cause is
                    // only printed.
                    throw new RequestException("(MixSDK)申请称号失败，请稍后再试");
                }
                return resultWrapper;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // The cast assumes the delivered object is the inner ResultWrapper from the nested
                // token.
                onApplyResult(msg, (ResultWrapper<FailPublicBean>) object);
            }

            public void onApplyResult(String msg, ResultWrapper<FailPublicBean> wrapper) {
                if (callback != null){
                    callback.onActionResult(1, wrapper);
                }
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                if(resultWrapper != null){
                    // The outer data is read as the inner wrapper, and its data as the
                    // FailPublicBean; either may be null.
                    ResultWrapper<FailPublicBean> wrapper = (ResultWrapper<FailPublicBean>) resultWrapper.getData();
                    FailPublicBean info = null;
                    if(wrapper!=null){
                        info = wrapper.getData();
                    }
                    if(callback != null) {
                        // Both branches set the message from the outer wrapper's getErrcMsg, so a
                        // bean sent by the server has its own message overwritten; the error
                        // argument is not used while a wrapper exists.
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
                    if(callback != null){
                        // Without a wrapper, the error text is used, or a fixed default when it is
                        // null or empty.
                        if (TextUtils.isEmpty(error)){
                            error = "(MixSDK)申请称号失败，请稍后再试";
                        }
                        FailPublicBean info = new FailPublicBean();
                        info.setMsg(error);
                        callback.onActionResult(2, info);
                    }
                }
            }
        });

        // Honeycomb and later use the shared thread pool rather than the serial executor behind
        // execute().
        if (SystemUtils.isHoneycombOrLater()){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
