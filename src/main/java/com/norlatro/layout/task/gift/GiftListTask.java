/*
 * Loads one page of the gift list from GIFT_LIST, sending page and size as integer parameters and
 * parsing the reply as a ResultWrapper of GiftCenterBean. The class keeps no paging state, so the
 * caller tracks the page.
 */
package com.norlatro.layout.task.gift;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.giftcenter.GiftCenterBean;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 礼包列表（接口 GIFT_LIST），分页。
 */
public class GiftListTask extends ServerTask {

    public GiftListTask(Context context) {
        super(context);
    }

    public void requestGiftList(int page, int size, ActionCallBack callBack) {
        send(callBack, "GIFT_LIST", new TypeToken<ResultWrapper<GiftCenterBean>>() {
        }.getType(), "page", page, "size", size);
    }
}
