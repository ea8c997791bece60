/*
 * Requests a CustomizeTitleListInfo from WelfareApi using paging, app, role, server, list-type and
 * status arguments, and hands the result or an error message to an ActionCallBack.
 * loadCustomizeTitles cancels any unfinished earlier request, builds a LoginRequestTask whose
 * RequestCallBack makes the call in doInBackground, and starts it. onSuccess goes through
 * handleTitleList, which turns a null payload into the same code 2 that onError sends, so the
 * caller gets code 1 only together with non-null data.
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
import com.norlatro.layout.bean.welfare.CustomizeTitleListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.callback.function.RequestCallBack;
import com.norlatro.layout.util.SystemUtils;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Type;

public class CustomizeTitleListTask extends BaseControl {

    /**
     * Only the latest task is kept here; each load cancels the old one before replacing it.
     */
    private LoginRequestTask pendingTask;

    public CustomizeTitleListTask(Context context) {
        super(context);
        // Never true; only keeps a reference to AntilazyLoad
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * A null field or a FINISHED task is left alone; only a pending or running task gets onCancel.
     */
    public void cancelPendingTask() {
        if (pendingTask != null) {
            if (pendingTask.getStatus() != AsyncTask.Status.FINISHED) {
                pendingTask.onCancel();
            }
        }
    }

    /**
     * Every argument, including page and size, goes to the API unchanged. No range check is made
     * here.
     */
    public void loadCustomizeTitles(final int page, final int size, final String appId, final String roleId, final String serverId, final int listType, final int status, final ActionCallBack callBack) {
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
            public ResultWrapper<CustomizeTitleListInfo> doInBackground() throws RequestException {
                try {
                    // TypeToken is subclassed anonymously so Gson receives the full generic type
                    // ResultWrapper<CustomizeTitleListInfo>, which erasure would hide from a plain
                    // class literal.
                    Type type = new TypeToken<ResultWrapper<CustomizeTitleListInfo>>() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }
                    }.getType();
                    return WelfareApi.getCustomizeTitleList(type, page, size, appId, roleId, serverId, listType, status);
                } catch (Exception e) {
                    // The stack trace is printed before the original exception is swapped for a
                    // RequestException with a fixed message, which is the only trace of the cause.
                    e.printStackTrace();
                    throw new RequestException("(MixSDK)获取定制称号-发放详情失败，请稍后再试");
                }
            }

            @Override
            public void onSuccess(String resultMsg, Object result) {
                // The cast lets null through to the null branch of handleTitleList; a result of
                // any other type would throw ClassCastException here.
                handleTitleList(resultMsg, (CustomizeTitleListInfo) result);
            }

            @Override
            public void onError(String errorMsg, ResultWrapper result) {
                // TextUtils.isEmpty is true for both null and "", so the callback always receives
                // a non-empty message.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "(MixSDK)获取定制称号-发放详情失败，请稍后再试";
                }
                if (callBack != null) {
                    callBack.onActionResult(2, errorMsg);
                }
            }

            private void handleTitleList(String result, CustomizeTitleListInfo titleList) {
                // With no callback both outcomes are dropped silently.
                if (callBack != null) {
                    if (titleList != null) {
                        callBack.onActionResult(1, titleList);
                    } else {
                        callBack.onActionResult(2, "数据获取异常");
                    }
                }

            }

        });

        // On Honeycomb and later the shared thread pool is used so this request does not wait on
        // the serial executor behind other AsyncTasks.
        if (SystemUtils.isHoneycombOrLater()) {
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            pendingTask.execute(new Void[0]);
        }
    }

}
