/*
 * Loads a page of the selectable items list for a given server and role on a background task and
 * reports it through an ActionCallBack. loadServiceNames cancels any unfinished earlier load in
 * the task field, then starts a LoginRequestTask that forwards serverName, roleId, csi, substr,
 * srvStatus and page to WelfareApi.getServiceNameList in that order. A non-null result reaches the
 * callback with code 1, and a null result or any error reaches it with code 2 and a String
 * message.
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
import com.norlatro.layout.bean.welfare.ServiceNameListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;

public class ServiceNameListRequest extends BaseControl {
    /**
     * Latest load task, shared between loadServiceNames and cancelTask.
     */
    private LoginRequestTask task;

    public ServiceNameListRequest(Context context) {
        super(context);
    }

    /**
     * Only a task that exists and is not FINISHED receives onCancel.
     */
    public void cancelTask(){
        if(task != null && task.getStatus()!= AsyncTask.Status.FINISHED){
            task.onCancel();
        }
    }

    public void loadServiceNames(final String serverName, final String roleId, final int csi,
                                 final String substr, final int srvStatus, final int page,
                                 final ActionCallBack callback) {
        // Cancelling before reassigning keeps a reference to the old task until it has been told
        // to stop.
        cancelTask();
        task = new LoginRequestTask(mContext, new RequestCallBack() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public ResultWrapper<ServiceNameListInfo> doInBackground() throws RequestException {
                ResultWrapper<ServiceNameListInfo> result = null;
                try {
                    result = WelfareApi.getServiceNameList(new TypeToken<ResultWrapper<ServiceNameListInfo>>() {
                    }.getType(), serverName, roleId, csi, substr, srvStatus, page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // All exceptions collapse into one RequestException with a fixed message; the
                    // cause is only printed.
                    throw new RequestException("(MixSDK)获取道具自选列表失败，请稍后再试");
                }
                return result;
            }

            @Override
            public void onSuccess(String msg, Object object) {
                // The cast assumes the delivered object is the ServiceNameListInfo from the type
                // token.
                onServiceNameListResult(msg, (ServiceNameListInfo) object);
            }

            public void onServiceNameListResult(String msg, ServiceNameListInfo info) {
                // With a null callback nothing happens, so the result is silently dropped.
                if (callback != null) {
                    // Only the info object itself is checked; its contents are passed on as they
                    // are.
                    if ( info != null ) {
                        callback.onActionResult(1, info);
                    } else {
                        callback.onActionResult(2, "获取数据异常");
                    }
                }
            }

            @Override
            public void onError(String error, ResultWrapper resultWrapper) {
                // Null or empty error text is replaced by a fixed default before it reaches the
                // callback.
                if (TextUtils.isEmpty(error)) {
                    error = "(MixSDK)获取公告列表失败，请稍后再试";
                }
                if (callback != null) {
                    callback.onActionResult(2, error);
                }
            }
        });

        // On Honeycomb and later the thread pool is used, so this load does not wait behind other
        // AsyncTasks.
        if (SystemUtils.isHoneycombOrLater()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
