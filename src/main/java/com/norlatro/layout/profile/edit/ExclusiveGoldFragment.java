/*
 * Provides the exclusive-coin list page to BaseListFragment: title, empty text, its own
 * ExclusiveCoinAdapter over the base class's items list, and one EXCLUSIVE_COIN_LIST request per
 * page. Only one request is held at a time: asking for a new page cancels the previous one, and
 * the cancelRequest override stops whatever is outstanding. The list and the total are read from
 * the PageListResponse reply.
 */
package com.norlatro.layout.profile.edit;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.adapter.ExclusiveCoinAdapter;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.ExclusiveCoinInfo;
import com.norlatro.layout.bean.response.PageListResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.List;

/**
 * 功能: 专属币（各游戏的专属币余额），接口 EXCLUSIVE_COIN_LIST（page, size）→ PageListResponse&lt;ExclusiveCoinInfo&gt;
 */
public class ExclusiveGoldFragment extends BaseListFragment<ExclusiveCoinInfo> {

    private ServerTask coinRequest;

    @Override
    protected String getTitle() {
        return "专属币";
    }

    @Override
    protected String getEmptyText() {
        return "当前没有专属币哦";
    }

    @Override
    protected BaseAdapter createAdapter() {
        // Replaces the base class's adapter, and is given the inherited items list that pages are
        // loaded into.
        return new ExclusiveCoinAdapter(getContext(), items);
    }

    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Cancels first, so only the latest page request can still deliver a result into the list.
        cancelRequest();
        coinRequest = new ServerTask(getContext());
        coinRequest.send(callBack, "EXCLUSIVE_COIN_LIST", new TypeToken<ResultWrapper<PageListResponse<ExclusiveCoinInfo>>>() {
        }.getType(), "page", page, "size", PAGE_SIZE);
    }

    @Override
    protected void cancelRequest() {
        if (coinRequest != null) {
            coinRequest.cancel();
            // Set to null after cancelling, so a second call does nothing.
            coinRequest = null;
        }
    }

    @Override
    protected List<ExclusiveCoinInfo> getPageItems(Object data) {
        // The cast relies on the data having been parsed as the PageListResponse TypeToken used in
        // requestPage.
        return ((PageListResponse<ExclusiveCoinInfo>) data).getList();
    }

    @Override
    protected int getTotal(Object data) {
        return ((PageListResponse<ExclusiveCoinInfo>) data).getTotal();
    }
}
