/*
 * Claims one gift pack by id through GIFT_CLAIM, with showsFailure on. The reply is parsed as a
 * ResultWrapper of GetGiftBean, so on success the callback receives the gift code and how to use
 * it.
 */
package com.norlatro.layout.task.gift;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.giftcenter.GetGiftBean;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

/**
 * 领取礼包（接口 GIFT_CLAIM），成功得到礼包码与使用方法。
 */
public class GiftClaimTask extends ServerTask {

    public GiftClaimTask(Context context) {
        super(context);
    }

    public void requestClaimGift(String giftId, ActionCallBack callBack) {
        send(callBack, "GIFT_CLAIM", new TypeToken<ResultWrapper<GetGiftBean>>() {
        }.getType(), "gift_id", giftId);
    }

    @Override
    protected boolean showsFailure() {
        return true;
    }
}
