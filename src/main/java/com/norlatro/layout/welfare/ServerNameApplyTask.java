/*
 * Submits a server-naming application for an app, role, server and group with the requested name
 * text, and reports the outcome to an ActionCallBack. applyServerName cancels any unfinished
 * earlier task, then starts a LoginRequestTask whose RequestCallBack sends the request in
 * doInBackground. The response type nests one ResultWrapper inside another around a
 * FailPublicBean, and onError digs through both levels to recover that bean. Every failure reaches
 * the callback as a FailPublicBean with code 2, and success passes the outer wrapper with code 1.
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
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class ServerNameApplyTask extends BaseControl {

    /**
     * Latest submission only; cancelled and replaced by the next applyServerName call.
     */
    private LoginRequestTask pendingTask;

    public ServerNameApplyTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Leaves a null or FINISHED task alone; any other gets onCancel.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    /**
     * All arguments, including serverNameContent, go to WelfareApi unchanged; nothing here checks
     * them.
     */
    public void applyServerName(final ActionCallBack callback, final String appId, final String roleId, final String serverId, final int groupId, final String serverNameContent) {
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
            public ResultWrapper doInBackground() throws RequestException {
                try {
                    // The data field of the outer wrapper is parsed as another ResultWrapper whose
                    // data is a FailPublicBean, which is why onError unwraps twice.
                    Type type = new TypeToken<ResultWrapper<ResultWrapper<FailPublicBean>>>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    return WelfareApi.applyServerName(type, appId, roleId, serverId, groupId, serverNameContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The original exception is printed, then replaced by a RequestException with
                    // a fixed text.
                    throw new RequestException("(MixSDK)区服冠名申请提交失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // The whole wrapper is handed on rather than its data, so the caller unwraps it;
                // null passes the cast.
                handleApplyResult(resultMsg, (ResultWrapper) result);
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {

                // With a result present its error text is used; with none a fixed message is built
                // instead.
                if (result != null) {
                    // A data field of any type other than ResultWrapper would throw
                    // ClassCastException at this cast.
                    ResultWrapper resultWrapperFail = (ResultWrapper) result.getData();
                    FailPublicBean failBean = null;
                    if (resultWrapperFail != null) {
                        failBean = (FailPublicBean) resultWrapperFail.getData();
                    }
                    if (callback != null) {
                        // Either branch ends with a FailPublicBean whose msg is
                        // result.getErrcMsg(); a server-sent bean keeps its other fields, a
                        // missing one gets a fresh bean.
                        if (failBean == null) {
                            failBean = new FailPublicBean();
                            failBean.setMsg(result.getErrcMsg());
                            callback.onActionResult(2, failBean);
                        } else {
                            failBean.setMsg(result.getErrcMsg());
                            callback.onActionResult(2, failBean);
                        }
                    }
                } else {
                    // The callback still receives a FailPublicBean rather than a bare String,
                    // keeping the failure payload type the same in every branch.
                    if (callback != null) {
                        FailPublicBean failBean = new FailPublicBean();
                        failBean.setMsg("(MixSDK)提交失败，稍后再试");
                        callback.onActionResult(2, failBean);
                    }
                }
            }

            // No null check on result: a null wrapper is still sent with code 1.
            private void handleApplyResult(String resultMsg, ResultWrapper<FailPublicBean> result) {
                if (null != callback) {
                    callback.onActionResult(1, result);
                }
            }

        });

        // Uses the thread pool from Honeycomb on so the submission does not wait behind other
        // serially queued AsyncTasks.
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }
}
