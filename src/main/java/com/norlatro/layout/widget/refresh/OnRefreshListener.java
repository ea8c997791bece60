package com.norlatro.layout.widget.refresh;

/**
 * PullToRefreshLayout 的刷新与加载监听。请求结束后须调用 refreshFinish 或 loadmoreFinish
 */
public interface OnRefreshListener {
    /**
     * 下拉刷新（或 autoRefresh）
     */
    void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    /**
     * 上拉加载更多
     */
    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
