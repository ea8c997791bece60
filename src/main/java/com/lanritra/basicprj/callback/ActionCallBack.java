/*
 * Single outcome method, whose data type is decided by each action.
 */
package com.lanritra.basicprj.callback;

/**
 * 单次操作结果：1 成功，2 失败，5 "CONTINUE"（交由聚合层继续自己的流程）
 */
public interface ActionCallBack {

    void onActionResult(int code, Object data);
}
