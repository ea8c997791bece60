/*
 * Sends usage statistics to STATISTICS as kind, code and value, through one eagerly created
 * instance. Both public methods go through send, which drops the report when context is null and
 * passes a null callback, so no result reaches the caller.
 */
package com.norlatro.layout.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.request.ServerTask;

/**
 * 使用统计（接口 STATISTICS）：悬浮窗菜单的点击（kind menu），各页面的停留时长（kind duration，code 为页面）。
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void reportMenuItem(Context context, String code) {
        // A menu click has no measured value, so value is sent as null.
        send(context, "menu", code, null);
    }

    public void report(Context context, String code, String duration) {
        // duration is passed through as a string, unchanged. No unit or format is checked here.
        send(context, "duration", code, duration);
    }

    private void send(Context context, String kind, String code, String value) {
        if (context != null) {
            new ServerTask(context).send(null, "STATISTICS", new TypeToken<ResultWrapper>() {
            }.getType(), "kind", kind, "code", code, "value", value);
        }
    }
}
