/*
 * Relays a broadcast to the listener given at construction: every intent this receiver gets has
 * its select_money_for_all_num extra passed unchanged to onSelectMoney.
 */
package com.norlatro.layout.welfare.rebate.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 道具自选申请中已选道具的总价值：WelfareAdapter 每次数量变化后以本类名为 action 广播，
 * extra select_money_for_all_num 为总价值文字，申请页面注册本接收器显示它
 */
public class SelectMoneyAction extends BroadcastReceiver {

    public interface SelectMoneyListener {
        void onSelectMoney(String money);
    }

    private final SelectMoneyListener listener;

    public SelectMoneyAction(SelectMoneyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra yields null, which is passed on as is; the listener is
        // called without a null check, so it must be set.
        listener.onSelectMoney(intent.getStringExtra("select_money_for_all_num"));
    }
}
