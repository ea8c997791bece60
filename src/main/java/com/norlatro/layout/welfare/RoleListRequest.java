/*
 * Fetches the role list through ApiClient.getRoleList on a background task and hands it to an
 * ActionCallBack. loadRoles first cancels any unfinished task held in the shared task field, then
 * starts a new LoginRequestTask that sends no request parameters. A non-null list, even an empty
 * one, is delivered with code 1. A null list or any error is delivered with code 2 and a String
 * message.
 */
package com.norlatro.layout.welfare;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.http.ApiClient;
import com.norlatro.layout.base.BaseControl;
import com.norlatro.layout.base.LoginRequestTask;
import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.welfare.WelfareRoleItemBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

import java.util.ArrayList;

public class RoleListRequest extends BaseControl {

    /**
     * Latest role load task; read by cancelTask and replaced on each loadRoles call.
     */
    private LoginRequestTask task;

    public RoleListRequest(Context context) {
        super(context);
    }

    /**
     * A null task or one whose status is FINISHED is left untouched.
     */
    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }

    public void loadRoles(final ActionCallBack callback) {
        // Must run before reassignment, or an unfinished earlier load could no longer be cancelled
        // through this object.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<ArrayList<WelfareRoleItemBean>> doInBackground() throws RequestException {
                ResultWrapper<ArrayList<WelfareRoleItemBean>> resultWrapper = null;
                try {
                    resultWrapper = ApiClient.getRoleList(new TypeToken<ResultWrapper<ArrayList<WelfareRoleItemBean>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception from the call or from parsing becomes a RequestException
                    // with a fixed message; the cause is only printed.
                    throw new RequestException("(MixSDK)获取角色列表失败，请稍后再试");
                }
                return resultWrapper;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // The cast relies on the delivered object being the ArrayList named in the type
                // token.
                onRoleListResult(msg, (ArrayList<WelfareRoleItemBean>) object);
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                // A null or empty error text is swapped for a fixed default so the callback always
                // receives readable text.
                if(TextUtils.isEmpty(error)){
                    error = "(MixSDK)获取角色列表失败，请稍后再试";
                }
                if(callback != null){
                    callback.onActionResult(2, error);
                }
            }

            public void onRoleListResult(String msg, ArrayList<WelfareRoleItemBean> list) {
                // Only null is rejected here, so a list of size 0 goes to the callback with code
                // 1.
                if (list == null) {
                    if (callback != null) {
                        callback.onActionResult(2, "(MixSDK)数据异常");
                    }
                } else {
                    if (callback != null){
                        callback.onActionResult(1, list);
                    }
                }
            }

        });

        // Honeycomb and later run the task on the shared thread pool rather than the serial
        // executor used by execute().
        if (SystemUtils.isHoneycombOrLater()){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
