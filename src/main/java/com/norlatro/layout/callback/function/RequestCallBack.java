/*
 * Splits one request into preparation, a background call that returns a ResultWrapper or throws,
 * and success or error handling.
 */
package com.norlatro.layout.callback.function;

import com.norlatro.layout.base.RequestException;
import com.norlatro.layout.bean.response.ResultWrapper;

/**
 * 网络请求任务(LoginRequestTask/BaseRequestTask)的回调：doInBackground 在子线程中发请求，
 * 其余方法在主线程中回调
 */
public interface RequestCallBack {
    void onPreExecute();

    ResultWrapper doInBackground() throws RequestException;

    void onSuccess(String msg, Object data);

    void onError(String msg, ResultWrapper result);
}
