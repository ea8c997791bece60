/*
 * Fills the BaseListFragment hooks for the user's claimed gifts. The base class drives paging, and
 * items and listView are its fields. initPage adds a row click that opens GiftDetailFragment for
 * that gift's id. A single giftRequest is kept so that the next page or cancelRequest can stop it.
 */
package com.norlatro.layout.giftcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.giftcenter.GiftCenterBean;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.List;

/**
 * 功能: 我的礼包（已领取的礼包与礼包码），接口 MY_GIFT_LIST（page, size）→ GiftCenterBean；点一行打开礼包详情
 */
public class GiftFragment extends BaseListFragment<GiftCenterBean.GiftInfo> {

    private ServerTask giftRequest;

    @Override
    protected String getTitle() {
        return "我的礼包";
    }

    @Override
    protected String getEmptyText() {
        return "您还没有领取过礼包哦";
    }

    @Override
    protected void initPage() {
        // Hooks into the list view provided by the base class. The item list is read when a row is
        // clicked, not when the listener is set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 底部“没有更多”的一行不在列表数据中
                if (position < items.size()) {
                    GiftDetailFragment detailFragment = new GiftDetailFragment();
                    Bundle bundle = new Bundle();
                    // Only the gift id is passed. No callback is set on the detail fragment, so a
                    // claim made there does not report back to this list.
                    bundle.putString("giftId", items.get(position).getGiftId());
                    detailFragment.setArguments(bundle);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(detailFragment);
                }
            }
        });
    }

    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Cancels any previous page request so that only one is held.
        cancelRequest();
        giftRequest = new ServerTask(getContext());
        giftRequest.send(callBack, "MY_GIFT_LIST", new TypeToken<ResultWrapper<GiftCenterBean>>() {
        }.getType(), "page", page, "size", PAGE_SIZE);
    }

    @Override
    protected void cancelRequest() {
        if (giftRequest != null) {
            giftRequest.cancel();
            giftRequest = null;
        }
    }

    @Override
    protected List<GiftCenterBean.GiftInfo> getPageItems(Object data) {
        // The same GiftCenterBean provides both the page's items and, through getTotal, the
        // overall count.
        return ((GiftCenterBean) data).getGiftBeanList();
    }

    @Override
    protected int getTotal(Object data) {
        return ((GiftCenterBean) data).getTotal();
    }

    @Override
    protected void bindRow(RowHolder holder, GiftCenterBean.GiftInfo item) {
        holder.titleText.setText(item.getGiftName());
        holder.contentText.setText(item.getGiftContent());
        holder.timeText.setText(String.format("截至：%s", item.getGiftEndTime()));
        // Every row shows its gift code, since this list holds gifts the user has already claimed.
        holder.extraText.setText(String.format("礼包码：%s", item.getGiftKey()));
    }
}
