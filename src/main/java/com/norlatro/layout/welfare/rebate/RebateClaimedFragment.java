/*
 * Shows one role's rebate issue items as a paged, pull-to-refresh list, and lets the user ask for
 * a reissue through a confirm button. onCreateView inflates the layout and then runs initView,
 * initData and initListener in that order, because each step uses views or fields set by the step
 * before. onRefresh and onLoadMore each start a RebateIssueListTask built by buildRequestBody. All
 * results land in one shared callback, which appends to items, advances currentPage and decides
 * when paging ends. A successful reissue triggers an auto-refresh, which reloads the list from
 * page one.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.adapter.RebatePropAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.request.RebateIssueListRequestBody;
import com.norlatro.layout.bean.welfare.RebateIssueItemBean;
import com.norlatro.layout.bean.welfare.RebateIssueListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.welfare.RebateIssueListTask;
import com.norlatro.layout.welfare.TitleReissueRequest;
import com.norlatro.layout.manager.FloatCallbackManager;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 已领取返利界面
 */
public class RebateClaimedFragment extends BaseLazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    private PullableRelativeLayout dataLayout;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;

    private RebatePropAdapter adapter;
    private ArrayList<RebateIssueItemBean> items;

    /**
     * Next 1-based page to request. It is reset to 1 on refresh and advanced only when a load
     * succeeds, so a failed load-more retries the same page.
     */
    private int currentPage = 1;
    private int pageSize;
    /**
     * Inflated once and attached to the list only when the last page has arrived; each refresh
     * removes it again.
     */
    private View footerView;
    /**
     * Gates onLoadMore; it is cleared once the loaded count reaches the server's total.
     */
    private boolean hasMoreData = true;

    /**
     * The most recent list request; each new request cancels it and replaces it.
     */
    private RebateIssueListTask loader;
    /**
     * Shared by refresh and load-more, which it tells apart by whether refreshLayout is still in
     * its refreshing state when the result arrives.
     */
    private ActionCallBack callback;
    private String roleId;
    private int gearId;
    private String serverId;

    private View toTopButton;
    private TextView confirmButton;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The reissue uses the server, gear and role ids that initData read from the fragment
        // arguments.
        if (id == confirmButton.getId()) { // 补发请求
            showLoading();
            TitleReissueRequest request = new TitleReissueRequest(getContext());
            request.reissueTitle(new ActionCallBack() {
                @Override
                public void onActionResult(int resultCode, Object result) {
                    hideEmptyLayout();
                    // On result code 1 the list reloads from the first page through the refresh
                    // path; any other result is shown as a toast.
                    if (1 == resultCode) {
                        if (refreshLayout != null) {
                            refreshLayout.autoRefresh();
                        }
                    } else {
                        ToastUtils.show(result);
                    }
                }
            }, serverId, gearId, roleId);
        } else if (id == toTopButton.getId()) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a request still pending when the fragment detaches, and drops the reference so a
        // later refresh builds a new task.
        if (loader != null) {
            loader.cancelPendingTask();
            loader = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts must expose the same widget names, since initView looks every view up by
        // name in either one.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_fafang_child_list_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_fafang_child_list");
        }
        initBaseView();
        initView();
        initData();
        initListener();
        return mContentView;
    }

    private void initData() {
        currentPage = 1;
        pageSize = 20;
        hasMoreData = true;
        // Arguments must be set before the view is created, using the keys defined by
        // RebateIssueFragment; a missing gear id reads as 0.
        Bundle arguments = getArguments();
        roleId = arguments.getString(RebateIssueFragment.BUNDLE_KEY_ROLE_ID);
        gearId = arguments.getInt(RebateIssueFragment.BUNDLE_KEY_GEAR_ID);
        serverId = arguments.getString(RebateIssueFragment.BUNDLE_KEY_SERVER_ID);
        // The adapter starts on its own empty list; the callback later hands it the accumulated
        // items through setItems.
        adapter = new RebatePropAdapter(new ArrayList<RebateIssueItemBean>(), getContext());

        items = new ArrayList<>();
        listView.setAdapter(adapter);

        // Each new view loads, as its items start empty; onRefresh cancels a loader still running.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void initListener() {
        toTopButton.setOnClickListener(this);
        // Shows the back-to-top button while scrolling down and hides it once the first item is
        // reached; upward scrolls leave it as it is.
        listView.addScrollChangeListener(new PullableListView.SimpleScrollListener() {
            @Override
            public void scrollUp() {

            }

            @Override
            public void scrollDown() {
                toTopButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void scrollToFirstItem() {
                toTopButton.setVisibility(View.GONE);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        callback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object result) {
                // state 2: a pull-to-refresh is in progress
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // A refresh replaces the list instead of appending to it, so the old items and
                    // the end-of-list footer are removed before the new page is applied.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }

                if (resultCode == 1) {
                    // Advanced before the page is checked. After the first page succeeds,
                    // currentPage is 2, so the next load-more asks for page 2.
                    currentPage += 1;
                    RebateIssueListInfo info = (RebateIssueListInfo) result;
                    ArrayList<RebateIssueItemBean> list = info.getList();
                    if (list != null && list.size() > 0) {
                        // Paging stops when the items already held plus this page reach the total.
                        // With a total of 45 and pages of 20, 0+20 and 20+20 stay below 45, then
                        // 40+5 reaches it. At that point load-more is disabled and the footer is
                        // added.
                        if (items.size() + list.size() >= info.getCount()) {
                            hasMoreData = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        items.addAll(list);
                        adapter.setItems(items);
                    } else {
                        // An empty page ends paging only if the items held already cover the
                        // total. With a total of 0 no footer is added, which leaves just the
                        // no-data view.
                        if (items.size() >= info.getCount()) {
                            hasMoreData = false;
                            listView.setCanLoadMore(false);
                            if (info.getCount() >= 1) {
                                listView.addFooterView(footerView);
                            }
                        }
                    }
                    // Finishes whichever gesture started the load, judged by the refresh state
                    // that is still in place.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    // When a point-visibility callback is registered, it is told to hide while the
                    // list is empty and to show once it has items.
                    if (items == null || items.size() == 0) {
                        dataLayout.showNoDataView();
                        if (FloatCallbackManager.getInstance().getPointVisibilityCallBack() != null) {
                            FloatCallbackManager.getInstance().getPointVisibilityCallBack().onShow(View.INVISIBLE);
                        }
                    } else {
                        dataLayout.showDataView();
                        if (FloatCallbackManager.getInstance().getPointVisibilityCallBack() != null) {
                            FloatCallbackManager.getInstance().getPointVisibilityCallBack().onShow(View.VISIBLE);
                        }
                    }
                } else {
                    // A failed refresh has already cleared the list above, so the error view with
                    // the returned message takes its place. A failed load-more keeps what is shown
                    // and leaves currentPage unchanged.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) result);
                        dataLayout.showErrDataView();
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }

                if (items != null && items.size() > 0) {
                    // currentPage is 2 right after the first page succeeds, so that load jumps to
                    // the top. Pages appended later, at currentPage 3 and up, keep the scroll
                    // position.
                    if (currentPage <= 2)
                        listView.smoothScrollToPosition(0);
                    // The confirm area shows only while the list holds items, whether the load
                    // succeeded or failed.
                    ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_confirm_layout").setVisibility(View.VISIBLE);
                } else {
                    ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_confirm_layout").setVisibility(View.GONE);
                }
            }
        };
        confirmButton.setOnClickListener(this);
    }

    private void initView() {
        dataLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_list");
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_apply_refresh_view_body");
        listView.setOnItemClickListener(this);
        dataLayout.setNoDataViewData("mixsdk_bg_welfare_fafang_nodata", "当前没有记录哦");
        dataLayout.setErrorViewData("mixsdk_bg_errdata", "加载失败");
        footerView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        toTopButton = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_gotop");
        toTopButton.setVisibility(View.GONE);
        confirmButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_fafang_child_list_confirm");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Built fresh for each request from the current paging state, so every load-more asks for
     * whatever page the last success left in currentPage. The player account comes from the
     * current user session.
     */
    private RebateIssueListRequestBody buildRequestBody() {
        RebateIssueListRequestBody requestBody = new RebateIssueListRequestBody();
        requestBody.setPlatId(BaseConfig.CHANNEL_CODE);
        requestBody.setOriginalGamePid(BaseConfig.PID);
        requestBody.setPlayerAccount(UserSession.getUserInfo().getUserName());
        requestBody.setPageSize(pageSize);
        requestBody.setCurrentPage(currentPage);
        // This status value is the only request field that differs from the request the unclaimed
        // list builds.
        requestBody.setIssueStatus(2);
        requestBody.setRoleId(roleId);
        requestBody.setGearId(gearId);
        requestBody.setServerId(serverId);
        return requestBody;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging and re-enables load-more, which an earlier end of list may have turned
        // off. It also shows the data view in case an error or no-data view was left up.
        currentPage = 1;
        hasMoreData = true;
        listView.setCanLoadMore(true);
        dataLayout.showDataView();
        if (loader != null) {
            loader.cancelPendingTask();
        }
        loader = new RebateIssueListTask(getContext());
        loader.loadRebateIssues(callback, buildRequestBody());
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Ignored once paging has ended. Otherwise it cancels any earlier task and requests the
        // page held in currentPage.
        if (hasMoreData) {
            if (loader != null) {
                loader.cancelPendingTask();
            }
            loader = new RebateIssueListTask(getContext());
            loader.loadRebateIssues(callback, buildRequestBody());
        }
    }
}
