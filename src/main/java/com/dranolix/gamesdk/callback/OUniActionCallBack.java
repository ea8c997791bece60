/*
 * A single-method callback that gives an action's result code and its data object.
 */
package com.dranolix.gamesdk.callback;

/**
 * 结果回调：1 成功，2 失败
 */
public interface OUniActionCallBack {

    void onActionResult(int code, Object data);
}
