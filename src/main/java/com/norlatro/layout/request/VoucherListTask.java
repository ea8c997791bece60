package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 当前区服可用的代金券（接口 VOUCHER_LIST），分页。
 */
public class VoucherListTask extends ServerTask {

    public VoucherListTask(Context context) {
        super(context);
    }

    public void request(ActionCallBack callBack, String serverId, int page, int size) {
        send(callBack, "VOUCHER_LIST", new TypeToken<ResultWrapper<VoucherListResponse>>() {
        }.getType(), "server_id", serverId, "page", page, "size", size);
    }
}
