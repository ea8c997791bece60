/*
 * Shows a paged list of CustomizeTitleItemInfo entries for the status, gear, role and server in
 * its arguments, as one page of IssueDetailFragment's pager. Every refresh or load-more goes
 * through requestData, which cancels the previous CustomizeTitleListTask and starts a new one with
 * the current page and size. The shared callback then clears, extends or fails the list depending
 * on the refresh layout's state. items outlives a re-created view, and onActivityCreated triggers
 * the refresh that reloads page 1. onDetach cancels the pending task.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.CustomizeTitleAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.welfare.CustomizeTitleItemInfo;
import com.norlatro.layout.bean.welfare.CustomizeTitleListInfo;
import com.norlatro.layout.welfare.CustomizeTitleListTask;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

public class TitleListFragment extends BaseLazyLoadFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
    String serverId;
    String roleId;
    ImageView scrollTopButton;
    /**
     * Set from the arguments; IssueDetailFragment gives 0, 1 or 3 depending on the page, and
     * requestData passes it on unchanged.
     */
    int issueStatus;
    private ActionCallBack callback;
    private PullableListView listView;
    CustomizeTitleAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableRelativeLayout stateLayout;
    private View footerView;
    /**
     * Kept when the view is re-created, because initData creates it only when null. The adapter is
     * constructed with this list and is notified after each change to it.
     */
    ArrayList<CustomizeTitleItemInfo> items;
    private int pageSize;
    private int currentPage = 1;
    private boolean hasMore = true;
    /**
     * Holds the latest request; requestData cancels it before replacing it.
     */
    CustomizeTitleListTask requestTask;
    int gearId;

    public TitleListFragment() {
    }

    /**
     * Reads currentPage, pageSize and the ids at call time, so onRefresh resets the page before
     * calling this. The user name comes from UserSession's current user info.
     */
    private void requestData() {
        if (requestTask != null) {
            requestTask.cancelPendingTask();
        }
        requestTask = new CustomizeTitleListTask(getContext());
        requestTask.loadCustomizeTitles(currentPage, pageSize, UserSession.getUserInfo().getUserName(),
                roleId, serverId, gearId, issueStatus, callback);
    }

    /**
     * Expects the arguments that IssueDetailFragment sets; without them getArguments returns null
     * and the reads throw. Must run after initView, because listView is used here. An existing
     * items list is kept, so a re-created view shows the loaded entries until its refresh answers.
     */
    private void initData() {
        Bundle bundle = getArguments();
        issueStatus = bundle.getInt("KEY_FaFangZhuangTai");
        gearId = bundle.getInt("KEY_DangWeiID");
        roleId = bundle.getString("KEY_JueSeID");
        serverId = bundle.getString("KEY_QuFuID");
        currentPage = 1;
        pageSize = 20;
        hasMore = true;
        if (items == null) {
            items = new ArrayList<CustomizeTitleItemInfo>();
        }
        // A new adapter is made for each view, over the kept items list.
        adapter = new CustomizeTitleAdapter(getContext(), items);
        listView.setAdapter(adapter);
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        scrollTopButton.setOnClickListener(this);
        // Serves both refresh and load-more answers. Code 1 is success with a
        // CustomizeTitleListInfo, and any other code is failure with a message String.
        callback = new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object obj) {
                // An answer that arrives while mContentView is null is dropped before any view is
                // touched.
                if (null == mContentView) return;
                // state 2: a pull-to-refresh is in progress, so the list starts over
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // This runs before the code check, so a failed refresh also clears the kept
                    // entries before the error view appears.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(footerView);
                }
                if (code == 1) {
                    // Only a successful answer moves to the next page; after a failure the same
                    // page is requested again.
                    currentPage++;
                    CustomizeTitleListInfo vo = (CustomizeTitleListInfo) obj;
                    ArrayList<CustomizeTitleItemInfo> list = vo.getList();

                    if (list != null && list.size() > 0) {
                        // Example with a count of 25 and pages of 20. Page 1 gives 0+20<25. Page 2
                        // returns 5, and 20+5>=25, so hasMore clears, load-more is disabled and
                        // the no-more footer is added.
                        if ((items.size() + list.size()) >= vo.getCount()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(footerView);
                        }
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page with a count of 0 clears hasMore but leaves load-more
                        // enabled and adds no footer. When a count of 1 or more is already
                        // covered, load-more is disabled, again without a footer.
                        if (items.size() >= vo.getCount()) {
                            hasMore = false;
                            if (vo.getCount() >= 1) {
                                listView.setCanLoadMore(false);
                            }
                        }
                    }

                    // finish result 0: success
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    if (items == null || items.size() == 0) {
                        stateLayout.showNoDataView(true);
                    } else {
                        stateLayout.showDataView();
                    }
                    return;
                }

                // finish result 1: failure
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // A failed refresh passes the message to the refresh header and shows the
                    // error view. A failed load-more keeps the rows and only closes the footer
                    // indicator.
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) obj);
                    stateLayout.showErrDataView(true);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        };

        // The back-to-top icon shows after a scroll down and hides at the first item; onClick
        // scrolls back to position 0.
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
    }

    private void initView() {
        stateLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_welfare_center_list");
        // Load-more is enabled for each new view; onRefresh enables it again after the callback
        // has turned it off.
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");
        stateLayout.setNoDataViewData("mixsdk_bg_welfare_center_nodata", "当前没有记录哦!");
        stateLayout.setErrorViewData("mixsdk_bg_errdata", "获取福利失败!");
        // The no-more footer is inflated for each view. The callback removes it at the start of
        // each refreshed answer and adds it when the last page arrives.
        footerView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");

        scrollTopButton = (ImageView) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_ic_scroll_to_top");
        scrollTopButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs for each new view: the refresh starts again from page 1 and replaces the kept
        // entries. onDetach cancels the task but keeps the reference.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The id check limits the scroll to clicks on the back-to-top icon.
        if (v.getId() == scrollTopButton.getId()) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView =
                    ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_title_list_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_title_list");
        }
        initBaseView();

        initView();
        // initData needs listView from initView, and initListener needs the adapter and views from
        // both, so this order is fixed.
        initData();
        initListener();
        return mContentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (requestTask != null) {
            requestTask.cancelPendingTask();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Sends no request once hasMore is false; only onRefresh sets it back.
        if (hasMore) {
            requestData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The page and paging flags are reset before requestData reads them. The state view is
        // left unchanged here; the callback picks the data, no-data or error view when the answer
        // arrives.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        requestData();
    }
}
