/*
 * A pull-to-refresh, paged list of welfare activities for the current role. The first onPageShow,
 * or the deferred flag if the view is not built yet, starts an auto refresh. onRefresh restarts
 * from page 1 and onLoadMore requests the next page. Both go through loadWelfares, whose callback
 * uses refreshing to choose between replacing and appending. A RefreshWelfareListAction receiver,
 * registered on the application context, runs an auto refresh when the detail page broadcasts.
 * Taps open WelfareRebateDetailFragment.
 */
package com.norlatro.layout.welfare.rebate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.WelfareCenterAdapter;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.welfare.WelfareCenterBean;
import com.norlatro.layout.bean.welfare.WelfareCenterItemBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.welfare.WelfareCenterRequest;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 福利中心（悬浮窗福利标签页的首页）：当前角色可参加的返利活动，分页加载，点一个活动打开活动详情。
 * 活动详情里申请完成后发出 RefreshWelfareListAction 广播，列表随之刷新。
 */
public class WelfareRebateListFragment extends BaseFragment implements OnRefreshListener {
    /**
     * The number of items asked for per page.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshLayout refreshLayout;
    private PullableRelativeLayout statusLayout;
    private PullableListView listView;
    private View bottomNoMoreView;
    private WelfareCenterAdapter adapter;
    private final ArrayList<WelfareCenterItemBean> welfares = new ArrayList<>();

    private WelfareCenterRequest welfareRequest;
    private RefreshWelfareListAction refreshReceiver;
    private Context appContext;
    /**
     * The next page to request; it starts at 1 and goes up only after a successful load.
     */
    private int currentPage = 1;
    private boolean hasMore = true;
    /**
     * Tells the shared callback whether the reply is for a refresh or a load more; it is reset
     * once each reply is handled.
     */
    private boolean refreshing = false;
    /**
     * Makes sure only the first page show starts an automatic refresh; onDetach resets it so a
     * reattached fragment loads again.
     */
    private boolean loaded = false;
    /** 页面显示时视图还没建好，建好后再加载 */
    private boolean pendingRefresh = false;

    /**
     * 刷新福利列表的广播（action 为本类名）
     */
    public class RefreshWelfareListAction extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refreshLayout is null until initFragment runs, so a broadcast before then is
            // ignored.
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onPageShow() {
        // When the view is ready the list loads once; when it is not, the load is deferred to
        // initFragment; when it is already loaded nothing happens.
        if (!loaded && refreshLayout != null) {
            loaded = true;
            refreshLayout.autoRefresh();
        } else if (refreshLayout == null) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_list");
    }

    @Override
    public void initFragment() {
        statusLayout = (PullableRelativeLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_lv_listview");
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
        statusLayout.setNoDataViewData("mixsdk_bg_welfare_center_nodata", "当前没有福利活动哦");
        statusLayout.setErrorViewData("mixsdk_bg_errdata", "获取福利活动失败");
        bottomNoMoreView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_view_bottom_nomore");
        setTitleText("福利中心");
        adapter = new WelfareCenterAdapter(welfares, mContext);
        listView.setAdapter(adapter);
        listView.setCanLoadMore(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as the footer row, are ignored.
                if (position < welfares.size()) {
                    WelfareRebateDetailFragment.start((Float$TransPluginActivity) getActivity(), welfares.get(position).getActiveId());
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Runs the refresh that onPageShow deferred because the view was not ready then.
        if (pendingRefresh) {
            pendingRefresh = false;
            loaded = true;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        refreshReceiver = new RefreshWelfareListAction();
        appContext = context.getApplicationContext();
        // Registered on the application context with the class name as action, which is the action
        // the detail page's broadcasts must use.
        appContext.registerReceiver(refreshReceiver, new IntentFilter(RefreshWelfareListAction.class.getName()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (refreshReceiver != null) {
            appContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (welfareRequest != null) {
            welfareRequest.cancelTask();
            welfareRequest = null;
        }
        // Resets loaded so the next attach and page show load the list again.
        loaded = false;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh starts again from page 1 and clears the end-of-list state.
        currentPage = 1;
        hasMore = true;
        refreshing = true;
        listView.setCanLoadMore(true);
        statusLayout.showDataView();
        loadWelfares();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (hasMore) {
            refreshing = false;
            loadWelfares();
        } else {
            // At the end of the list the load-more spinner is finished at once, with no request.
            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    private void loadWelfares() {
        // One request object is reused for every page load.
        if (welfareRequest == null) {
            welfareRequest = new WelfareCenterRequest(mContext);
        }
        // With no role in the session an empty role id is sent.
        RoleInfo roleInfo = UserSession.getRoleInfo();
        welfareRequest.loadWelfareCenter(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // The reply is dropped once the fragment has left its context.
                if (getContext() == null) {
                    return;
                }
                // The old items are cleared only when the refresh reply arrives, so they stay
                // visible while the refresh is loading.
                if (refreshing) {
                    welfares.clear();
                    // The no-more footer is removed on refresh and added back only when the end is
                    // reached again.
                    listView.removeFooterView(bottomNoMoreView);
                }
                if (code == 1) {
                    // Counts up only on success, so a failed load more asks for the same page
                    // again.
                    currentPage++;
                    WelfareCenterBean bean = (WelfareCenterBean) data;
                    if (bean.getList() != null) {
                        welfares.addAll(bean.getList());
                    }
                    // E.g. with count 45 and 20 per page, the third page brings the list to 45 ≥
                    // 45 and paging stops; an empty or null page also stops it.
                    if (bean.getList() == null || bean.getList().isEmpty() || welfares.size() >= bean.getCount()) {
                        hasMore = false;
                        listView.setCanLoadMore(false);
                        if (!welfares.isEmpty()) {
                            // The footer is shown only when there is at least one item above it.
                            listView.addFooterView(bottomNoMoreView);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (refreshing) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    if (welfares.isEmpty()) {
                        statusLayout.showNoDataView();
                    } else {
                        statusLayout.showDataView();
                    }
                } else if (refreshing) {
                    // A failed refresh has already cleared the items, so the adapter is refreshed
                    // and the error view is shown.
                    adapter.notifyDataSetChanged();
                    // The server message is passed on only when data is a String.
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, data instanceof String ? (String) data : null);
                    statusLayout.showErrDataView();
                } else {
                    // A failed load more keeps the current items and paging state.
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
                refreshing = false;
            }
        }, roleInfo == null ? "" : roleInfo.getRoleId(), PAGE_SIZE, currentPage);
    }
}
