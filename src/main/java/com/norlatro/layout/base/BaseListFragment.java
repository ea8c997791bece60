/*
 * Subclasses supply the request and the parsing of its reply. The paging state lives in
 * currentPage, hasMore and refreshing: onRefresh and onLoadMore set it, and the single
 * pageCallback reads and updates it when a reply arrives. onCreateView builds the views, runs
 * initPage and then starts the first refresh, so subclass setup is in place before any reply. The
 * default RowAdapter reads items directly, so the notify calls after each change keep the list in
 * step.
 */
package com.norlatro.layout.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 压入悬浮窗当前标签页的分页列表页面：打开时自动刷新，下拉从第一页重新加载，上拉加载下一页（每页 20 条），
 * 已有条数达到服务器给出的总数（或某页为空）后不再加载，列表底部显示“没有更多”。
 * 子类给出标题、空列表提示、每页的请求与应答中的数据；行默认用通用行布局 mixsdk_item_list_row，由 bindRow 填写。
 */
public abstract class BaseListFragment<T> extends BaseLazyLoadFragment implements OnRefreshListener {
    /**
     * Offered to subclasses for their requests; the end-of-list test below uses the reply's total
     * and empty pages, not this size.
     */
    protected static final int PAGE_SIZE = 20;

    /** 已加载的全部条目，适配器直接持有这个列表 */
    protected final ArrayList<T> items = new ArrayList<>();
    protected PullToRefreshLayout refreshLayout;
    protected PullableRelativeLayout stateLayout;
    protected PullableListView listView;
    protected BaseAdapter adapter;
    /**
     * Footer added under a non-empty list once paging ends, and removed again on every refresh
     * reply.
     */
    private View bottomNoMoreView;

    /**
     * Next page to request: reset to 1 by onRefresh and raised by one only after a successful
     * reply.
     */
    private int currentPage = 1;
    private boolean hasMore = true;
    /**
     * True from onRefresh until its reply, telling the callback to replace the items and finish
     * the refresh rather than the load-more.
     */
    private boolean refreshing = false;

    protected abstract String getTitle();

    protected abstract String getEmptyText();

    /** 请求第 page 页（从 1 开始），结果交给 callBack：1 成功（应答数据），其他为失败（提示文字） */
    protected abstract void requestPage(int page, ActionCallBack callBack);

    /**
     * Called from onDetach so subclasses can stop a request still in flight.
     */
    protected abstract void cancelRequest();

    /** 应答数据中本页的条目 */
    protected abstract List<T> getPageItems(Object data);

    /** 应答数据中的总条数 */
    protected abstract int getTotal(Object data);

    /** 填写通用行布局的一行，createAdapter 换成别的适配器时不用 */
    protected void bindRow(RowHolder holder, T item) {
    }

    /**
     * Any replacement adapter should read items, because the callback changes that list and then
     * only calls notifyDataSetChanged on the adapter.
     */
    protected BaseAdapter createAdapter() {
        return new RowAdapter();
    }

    /** 视图建好、首次刷新之前调用，子类在这里设置右侧按钮、行点击等 */
    protected void initPage() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content view must be set before initBaseView so the title bar and placeholder can be
        // found in it.
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_list");
        initBaseView();
        stateLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_lv_listview");
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
        stateLayout.setNoDataViewData("mixsdk_bg_list_nodata", getEmptyText());
        stateLayout.setErrorViewData("mixsdk_bg_errdata", "加载失败");
        bottomNoMoreView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        setTitleText(getTitle());
        // The handler casts the host to Float$TransPluginActivity, so a fragment placed in any
        // other activity throws on back.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // Load-more starts on and is turned off only when the callback reaches the end.
        listView.setCanLoadMore(true);
        refreshLayout.setOnRefreshListener(this);
        initPage();
        // initPage runs first, so listeners and buttons a subclass adds are ready before this
        // first request.
        refreshLayout.autoRefresh();
        return mContentView;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Page, hasMore and load-more are reset so a refresh starts at page 1 even after the end
        // was reached; old items stay on screen until the reply clears them.
        currentPage = 1;
        hasMore = true;
        refreshing = true;
        listView.setCanLoadMore(true);
        stateLayout.showDataView();
        requestPage(currentPage, pageCallback);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // After the end no request is sent; the pull-up gesture is simply finished as a success.
        if (hasMore) {
            // Cleared so the reply is appended instead of replacing the list.
            refreshing = false;
            requestPage(currentPage, pageCallback);
        } else {
            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    private final ActionCallBack pageCallback = new ActionCallBack() {
        @Override
        public void onActionResult(int code, Object data) {
            // The reply can arrive after the fragment detached; with no context it is dropped
            // without touching any views.
            if (getContext() == null) {
                return;
            }
            // 刷新时换掉原有的条目
            if (refreshing) {
                items.clear();
                // The footer is taken off here and added back below only if this reply again
                // reaches the end.
                listView.removeFooterView(bottomNoMoreView);
            }
            if (code == 1) {
                // The counter moves only on success, so a failed load-more retries the same page.
                currentPage++;
                List<T> pageItems = getPageItems(data);
                if (pageItems != null) {
                    items.addAll(pageItems);
                }
                // Example with total 45 and pages of 20: after page 1 items is 20, after page 2 it
                // is 40, both below 45. Page 3 adds 5, giving 45 >= 45, so hasMore turns false and
                // the footer appears. A null or empty page also ends paging, whatever the total
                // says.
                if (pageItems == null || pageItems.isEmpty() || items.size() >= getTotal(data)) {
                    hasMore = false;
                    listView.setCanLoadMore(false);
                    if (!items.isEmpty()) {
                        // An empty list gets no footer; the no-data view below covers it instead.
                        listView.addFooterView(bottomNoMoreView);
                    }
                }
                adapter.notifyDataSetChanged();
                if (refreshing) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
                if (items.isEmpty()) {
                    stateLayout.showNoDataView();
                } else {
                    stateLayout.showDataView();
                }
            } else if (refreshing) {
                // On a failed refresh the items were already cleared above, so the list is redrawn
                // empty behind the error view; a message is passed only when data is a String.
                adapter.notifyDataSetChanged();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, data instanceof String ? (String) data : null);
                stateLayout.showErrDataView();
            } else {
                // A failed load-more keeps items and hasMore, so pulling up again retries.
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            }
            // Cleared on every path, so a stale value cannot make a later load-more wipe the list.
            refreshing = false;
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs after super.onDetach, by which point getContext is null, so any late reply is
        // dropped by the check at the top of the callback.
        cancelRequest();
    }

    /** 通用行布局的控件：标题、内容、时间、附加信息 */
    public static class RowHolder {
        /**
         * Public so subclasses can fill these fields in bindRow.
         */
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView extraText;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // No view to reuse, so the row layout and its four widgets are looked up once.
            if (convertView == null) {
                convertView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_list_row");
                holder = new RowHolder();
                holder.titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_row_title");
                holder.contentText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_row_content");
                holder.timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_row_time");
                holder.extraText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(convertView, "mixsdk_tv_row_extra");
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // The default bindRow leaves the widgets untouched, so a subclass that keeps
            // RowAdapter must override it.
            bindRow(holder, items.get(position));
            return convertView;
        }
    }
}
