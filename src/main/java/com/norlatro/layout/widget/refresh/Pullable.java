package com.norlatro.layout.widget.refresh;

/**
 * PullToRefreshLayout 的内容视图：告诉它当前能否下拉刷新、能否上拉加载
 */
public interface Pullable {
    /**
     * 内容已在顶部，可以下拉刷新
     */
    boolean canPullDown();

    /**
     * 内容已在底部，可以上拉加载更多
     */
    boolean canPullUp();
}
