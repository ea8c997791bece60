/*
 * A single-method callback for a request's outcome, carrying a state code, a message and a result
 * object.
 */
package com.dranolix.gamesdk.callback;

/**
 * 请求结果回调：successState 1 成功（object 为结果），其他为失败（message 为原因）
 */
public interface OUniRequestCallBack {

    void onResponse(int successState, String message, Object object);
}
