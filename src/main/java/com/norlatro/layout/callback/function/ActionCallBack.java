/*
 * A generic result hook: an int code plus untyped data that the receiver must cast.
 */
package com.norlatro.layout.callback.function;

/**
 * 通用结果回调：code 1 成功，2 失败(data 一般为错误信息)，3 取消或无网络
 */
public interface ActionCallBack {
    void onActionResult(int code, Object data);
}
