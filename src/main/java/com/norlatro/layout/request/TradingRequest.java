/*
 * Fetches a page of top-up records between a start time and an end time from TRADING_RECORDS.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 充值记录（接口 TRADING_RECORDS），起止时间为秒。
 */
public class TradingRequest extends ServerTask {

    public TradingRequest(Context context) {
        super(context);
    }

    public void requestTradingRecords(ActionCallBack callBack, String startTime, String endTime, int page, int size) {
        // The generic TypeToken makes the parsed data a TradingCenterResponse. page and size are
        // sent as numbers, while the two times are sent as the caller's strings.
        send(callBack, "TRADING_RECORDS", new TypeToken<ResultWrapper<TradingCenterResponse>>() {
        }.getType(), "start_time", startTime, "end_time", endTime, "page", page, "size", size);
    }
}
