/*
 * Sends two fire-and-forget reports through ServerTask: an agreement acceptance and a UI event.
 * Each call builds a new ServerTask, passes a null callback and parses the reply as a plain
 * ResultWrapper, so no state is kept between calls and the caller gets nothing back.
 */
package com.norlatro.layout.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.request.ServerTask;

/**
 * 事件上报：同意更新后的协议（接口 AGREEMENT_REPORT），悬浮窗等界面的事件（接口 EVENT_REPORT）。不关心结果。
 */
public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportAgreement(Context context, String type, String updatedAt, String userName, String accessToken) {
        // Request parameters go as alternating name and value arguments, "type" then its value,
        // and so on.
        new ServerTask(context).send(null, "AGREEMENT_REPORT", new TypeToken<ResultWrapper>() {
        }.getType(), "type", type, "updated_at", updatedAt, "username", userName, "access_token", accessToken);
    }

    public void reportEvent(Context context, String type, String extra) {
        new ServerTask(context).send(null, "EVENT_REPORT", new TypeToken<ResultWrapper>() {
        }.getType(), "type", type, "extra", extra);
    }
}
