/*
 * Shows a paged list of rebate issue items for one gear, role and server, read from the arguments
 * under the RebateIssueKeys names, with pull-to-refresh, load-more and a back-to-top button. A
 * refresh or load-more cancels any running RebateIssueListTask and starts a new one with the body
 * from buildRequestBody. The shared callback merges each answer into items. currentPage, hasMore
 * and the list's load-more flag carry the paging state between calls: the callback advances the
 * page after each success and clears hasMore once the total count is reached. onRefresh resets
 * that state, and onDetach cancels the pending task.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.PendingIssueAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.request.RebateIssueListRequestBody;
import com.norlatro.layout.bean.welfare.RebateIssueItemBean;
import com.norlatro.layout.bean.welfare.RebateIssueListInfo;
import com.norlatro.layout.welfare.RebateIssueListTask;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

public class RebateIssueListFragment extends BaseLazyLoadFragment implements
        AdapterView.OnItemClickListener, OnRefreshListener {
    private String roleId;
    private String serverId;
    private int gearId;
    private PullableListView listView;
    private PendingIssueAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableRelativeLayout stateLayout;
    private ActionCallBack callback;
    private View scrollTopButton;
    private View footerView;
    private ArrayList<RebateIssueItemBean> items;
    /**
     * Read by buildRequestBody at request time; pageSize stays 0 until initData sets it to 20.
     */
    private int pageSize;
    private int currentPage = 1;
    /**
     * The callback clears this once the loaded items reach the server's total count. After that,
     * onLoadMore sends nothing until onRefresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * Holds the latest request; the previous one is canceled before each new one is created, and
     * onDetach cancels and drops it.
     */
    private RebateIssueListTask requestTask;

    public RebateIssueListFragment() {
        super();
    }


    /**
     * Copies the paging fields at call time, so callers must update currentPage before building
     * the body. issueStatus is always 0 for this list, and the account name comes from
     * UserSession's current user info.
     */
    private RebateIssueListRequestBody buildRequestBody() {
        RebateIssueListRequestBody body = new RebateIssueListRequestBody();
        body.setPlatId(BaseConfig.CHANNEL_CODE);
        body.setOriginalGamePid(BaseConfig.PID);
        body.setPlayerAccount(UserSession.getUserInfo().getUserName());
        body.setPageSize(pageSize);
        body.setCurrentPage(currentPage);
        body.setIssueStatus(0);
        body.setRoleId(roleId);
        body.setGearId(gearId);
        body.setServerId(serverId);
        return body;
    }

    /**
     * Runs for each new view. It resets paging to page 1 with size 20 and replaces items with an
     * empty list. The adapter starts on its own empty list and gets items through setItems after a
     * successful answer with entries. It throws if no arguments were set.
     */
    private void initData() {
        currentPage = 1;
        pageSize = 20;
        hasMore = true;
        Bundle bundle = getArguments();
        roleId = bundle.getString(RebateIssueKeys.ROLEID);
        gearId = bundle.getInt(RebateIssueKeys.GEARID);
        serverId = bundle.getString(RebateIssueKeys.SERVERID);
        adapter = new PendingIssueAdapter(new ArrayList<RebateIssueItemBean>(), getContext());
        items = new ArrayList<RebateIssueItemBean>();
        listView.setAdapter(adapter);
        // Each new view loads, as its items start empty; onRefresh cancels a task still running.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void initListener() {
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        // The back-to-top button appears once the list scrolls down and hides again at the first
        // item; initView starts it hidden.
        listView.addScrollChangeListener(new PullableListView.SimpleScrollListener() {
            @Override
            public void scrollUp() {
            }

            @Override
            public void scrollDown() {
                scrollTopButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void scrollToFirstItem() {
                scrollTopButton.setVisibility(View.GONE);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Handles both refresh and load-more answers. Code 1 means success with a
        // RebateIssueListInfo, and any other code means failure with a message String. The
        // REFRESHING check decides whether the answer replaces the list or extends it.
        callback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object obj) {
                // state 2: a pull-to-refresh is in progress, so the list starts over
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // This runs before the code is checked, so a failed refresh also empties the
                    // list before the error view is shown.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }
                if (code == 1) {
                    // Only a success advances the page, so a failed load-more asks for the same
                    // page again.
                    currentPage++;
                    RebateIssueListInfo vo = (RebateIssueListInfo) obj;
                    ArrayList<RebateIssueItemBean> list = vo.getList();

                    if (list != null && list.size() > 0) {
                        // Example with a count of 45 and pages of 20. After page 1, 0+20<45, and
                        // after page 2, 20+20<45. Page 3 returns 5, and 40+5>=45, so paging stops,
                        // the no-more footer is added and currentPage ends at 4.
                        if ((items.size() + list.size()) >= vo.getCount()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        items.addAll(list);
                        adapter.setItems(items);
                    } else {
                        // An empty page ends paging only when the items already loaded cover the
                        // count. The footer is skipped when the count is 0, so an empty result
                        // shows only the no-data view.
                        if (items.size() >= vo.getCount()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            if (vo.getCount() >= 1) {
                                listView.addFooterView(footerView);
                            }
                        }
                    }

                    // finish result 0: success
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    // The data or no-data view is chosen from the merged list after the refresh or
                    // load-more indicator is closed.
                    if (items == null || items.size() == 0) {
                        stateLayout.showNoDataView();
                    } else {
                        stateLayout.showDataView();
                    }
                    return;
                }

                // finish result 1: failure
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // A failed refresh passes the message from obj to the refresh header and shows
                    // the error view. A failed load-more only closes the footer indicator and
                    // keeps the rows already loaded.
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) obj);
                    stateLayout.showErrDataView();
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        };
    }

    private void initView() {
        stateLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_fafang_child_list_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_fafang_child_list_list");
        // Load-more starts enabled; the callback turns it off at the total count, and onRefresh
        // turns it back on.
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_fafang_child_list_apply_refresh_view_body");
        listView.setOnItemClickListener(this);
        stateLayout.setNoDataViewData("mixsdk_bg_welfare_fafang_nodata", "当前没有记录哦");
        stateLayout.setErrorViewData("mixsdk_bg_errdata", "加载失败");
        // One footer view is inflated for each view. The callback adds it when paging ends and
        // removes it at the start of each refreshed answer, so the footer is not added twice
        // across refreshes.
        footerView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        scrollTopButton = ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_fafang_child_list_gotop");
        scrollTopButton.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the request in flight when the fragment leaves its activity and drops the
        // reference.
        if (requestTask != null) {
            requestTask.cancelPendingTask();
            requestTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Skips the request once hasMore is false.
        if (hasMore) {
            if (requestTask != null) {
                requestTask.cancelPendingTask();
            }
            requestTask = new RebateIssueListTask(getContext());
            requestTask.loadRebateIssues(callback, buildRequestBody());
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging before buildRequestBody reads it. Showing the data view here hides an
        // earlier error or no-data view while the first page reloads.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        stateLayout.showDataView();
        if (requestTask != null) {
            requestTask.cancelPendingTask();
        }
        requestTask = new RebateIssueListTask(getContext());
        requestTask.loadRebateIssues(callback, buildRequestBody());
    }
}
