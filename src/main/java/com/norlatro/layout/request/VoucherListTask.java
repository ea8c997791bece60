/*
 * Fetches one page of vouchers from VOUCHER_LIST for a server, either the usable ones or the
 * unusable ones. Both overloads funnel into the five-argument request.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;

/**
 * 代金券列表（接口 VOUCHER_LIST），分页：可用的（代金券页），或不可用的（已使用、已过期等，无效券页）。
 */
public class VoucherListTask extends ServerTask {

    public VoucherListTask(Context context) {
        super(context);
    }

    /** 不可用的代金券 */
    public void request(ActionCallBack callBack, String serverId, int page, int size) {
        // Defaults usable to false, which is the invalid-voucher list.
        request(callBack, serverId, page, size, false);
    }

    public void request(ActionCallBack callBack, String serverId, int page, int size, boolean usable) {
        // The flag is sent as the string "1" or "0". A null serverId is passed through as given.
        send(callBack, "VOUCHER_LIST", new TypeToken<ResultWrapper<VoucherListResponse>>() {
        }.getType(), "server_id", serverId, "usable", usable ? "1" : "0", "page", page, "size", size);
    }
}
