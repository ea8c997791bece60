/*
 * Shows one role's rebate issue items as a paged, pull-to-refresh list with a back-to-top button
 * and no other actions. onCreateView inflates the layout and then runs initView, initData and
 * initListener in that order, each relying on views or fields set by the step before. onRefresh
 * and onLoadMore each start a RebateIssueListTask from buildRequestBody. One shared callback
 * appends the results, advances currentPage and ends paging once the server's total is reached.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.RebateCodeAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.request.RebateIssueListRequestBody;
import com.norlatro.layout.bean.welfare.RebateIssueItemBean;
import com.norlatro.layout.bean.welfare.RebateIssueListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.welfare.RebateIssueListTask;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 未领取返利的页面
 */
public class RebateUnclaimedFragment extends BaseLazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    private PullableRelativeLayout dataLayout;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;

    private RebateCodeAdapter adapter;
    private ArrayList<RebateIssueItemBean> items;

    /**
     * Next 1-based page to request. It is reset to 1 on refresh and raised only on success, so a
     * failed load-more asks for the same page again.
     */
    private int currentPage = 1;
    private int pageSize;
    /**
     * Attached below the list only once the last page has arrived; each refresh removes it.
     */
    private View footerView;
    /**
     * Checked by onLoadMore; it is cleared when the loaded count reaches the total.
     */
    private boolean hasMoreData = true;

    /**
     * The latest list request; every new request cancels the previous one first.
     */
    private RebateIssueListTask loader;
    /**
     * Serves both refresh and load-more, which it tells apart by the refresh layout's state when
     * the result arrives.
     */
    private ActionCallBack callback;
    private String roleId;
    private int gearId;
    private String serverId;
    private View toTopButton;

    /**
     * Does nothing; the back-to-top button gets its own listener in initListener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a request still pending on detach and drops the reference, so a later refresh
        // starts a new task.
        if (loader != null) {
            loader.cancelPendingTask();
            loader = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Either layout must provide every widget name that initView looks up.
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
        // Needs an arguments bundle carrying RebateIssueFragment's keys; a missing gear id reads
        // as 0.
        Bundle arguments = getArguments();
        roleId = arguments.getString(RebateIssueFragment.BUNDLE_KEY_ROLE_ID);
        gearId = arguments.getInt(RebateIssueFragment.BUNDLE_KEY_GEAR_ID);
        serverId = arguments.getString(RebateIssueFragment.BUNDLE_KEY_SERVER_ID);
        // The adapter starts on its own empty list and receives the accumulated items through
        // setItems.
        adapter = new RebateCodeAdapter(new ArrayList<RebateIssueItemBean>(), getContext());

        items = new ArrayList<>();
        listView.setAdapter(adapter);

        // Each new view loads, as its items start empty; onRefresh cancels a loader still running.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void initListener() {

        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.smoothScrollToPosition(0);
            }
        });

        // The back-to-top button appears while scrolling down and disappears at the first item.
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
                    // A refresh replaces rather than appends, so the old items and the footer go
                    // first.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }

                if (resultCode == 1) {
                    // Raised before the page is inspected; a first successful page leaves it at 2,
                    // ready for load-more.
                    currentPage += 1;
                    RebateIssueListInfo info = (RebateIssueListInfo) result;
                    ArrayList<RebateIssueItemBean> list = info.getList();
                    if (list != null && list.size() > 0) {
                        // With a total of 30 and pages of 20, 0+20 stays below 30, then 20+10
                        // reaches it. That stops paging and adds the footer.
                        if (items.size() + list.size() >= info.getCount()) {
                            hasMoreData = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        items.addAll(list);
                        adapter.setItems(items);
                    } else {
                        // An empty page ends paging only when the items held already cover the
                        // total; a total of 0 adds no footer.
                        if (items.size() >= info.getCount()) {
                            hasMoreData = false;
                            listView.setCanLoadMore(false);
                            if (info.getCount() >= 1) {
                                listView.addFooterView(footerView);
                            }
                        }
                    }
                    // Finishes the refresh or the load-more, whichever is still in progress.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    // An empty result after a successful load shows the no-data view instead of a
                    // blank list.
                    if (items == null || items.size() == 0) {
                        dataLayout.showNoDataView();
                    } else {
                        dataLayout.showDataView();
                    }
                } else {
                    // A failed refresh, whose items were already cleared, shows the error view
                    // with the message. A failed load-more keeps the list and the current page
                    // number.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) result);
                        dataLayout.showErrDataView();
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        };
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Reads currentPage and pageSize when called, so each request asks for the page the last
     * success left.
     */
    private RebateIssueListRequestBody buildRequestBody() {
        RebateIssueListRequestBody requestBody = new RebateIssueListRequestBody();
        requestBody.setPlatId(BaseConfig.CHANNEL_CODE);
        requestBody.setOriginalGamePid(BaseConfig.PID);
        requestBody.setPlayerAccount(UserSession.getUserInfo().getUserName());
        requestBody.setPageSize(pageSize);
        requestBody.setCurrentPage(currentPage);
        // The only request field that differs from the claimed list's request.
        requestBody.setIssueStatus(1);
        requestBody.setRoleId(roleId);
        requestBody.setGearId(gearId);
        requestBody.setServerId(serverId);
        return requestBody;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Returns paging to page 1, re-enables load-more and hides any error or no-data view
        // before loading.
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
        // Does nothing once paging has ended; otherwise it cancels any earlier task and loads the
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
