/*
 * Runs an UpgradeChecker through RequestTask, with the checker serving as both the background task
 * and the callback.
 */
package com.dranolix.gamesdk.task;

import android.content.Context;

import com.dranolix.gamesdk.core.UpgradeChecker;

/**
 * 升级检查任务（V1 服务器）
 */
public class UpdateTask extends RequestTask {

    public UpdateTask(Context context, UpgradeChecker checker) {
        super(checker, checker);
    }
}
