/*
 * Same wiring as UpdateTask; the V2 path is decided by OUniApi.isV2JHState() during the request,
 * not by this class.
 */
package com.dranolix.gamesdk.task;

import android.content.Context;

import com.dranolix.gamesdk.core.UpgradeChecker;

/**
 * 升级检查任务（V2 服务器，OUniApi.isV2JHState()）；请求按同一条件走 V2 路径
 */
public class V2UpdateTask extends RequestTask {

    public V2UpdateTask(Context context, UpgradeChecker checker) {
        super(checker, checker);
    }
}
