/*
 * Lists the user's unusable vouchers one page at a time, with pull-to-refresh and load-more.
 * onCreateView inflates the layout for the current orientation, binds the views, resets paging,
 * attaches an empty adapter, triggers an automatic refresh and then builds the shared result
 * callback. onRefresh and onLoadMore each cancel the previous VoucherListTask and request page
 * currentPage of pageSize items for the current role's server. The callback appends each page to
 * voucherList, advances currentPage, ends paging once the response total is reached and switches
 * the state layout between data, empty and error views.
 */
package com.norlatro.layout.profile.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.VoucherAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.request.VoucherListTask;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;

/**
 * 功能: 不可用代金券列表fragment
 */
public class UnusedVoucherFragment extends BaseLazyLoadFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Built in initListener and shared by refresh and load-more requests.
     */
    private ActionCallBack actionCallback;

    private PullToRefreshLayout refreshLayout;
    private PullableRelativeLayout stateLayout;
    private PullableListView listView;
    /**
     * Added once the list holds every voucher, and removed when a refresh result arrives.
     */
    private View bottomNoMoreView; //已加载全部数据

    /**
     * Set to 20 in initData.
     */
    private int pageSize; //每页请求条数
    /**
     * The 1-based page to request next; it advances after each successful response, even an empty
     * one.
     */
    private int currentPage = 1; //当前页数
    /**
     * When false, onLoadMore makes no request.
     */
    private boolean hasMore = true; //是否还有更多

    /**
     * Collects every page received; the adapter is given this whole list after each non-empty
     * page.
     */
    private ArrayList<VoucherInfo> voucherList; //代金券列表数据
    private VoucherAdapter voucherAdapter;

    /**
     * Stays null until the first refresh or load-more, and is cancelled and cleared in onDetach.
     */
    private VoucherListTask voucherRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_my_voucher_unuse_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_my_voucher_unuse");
        }
        // initData replaces this adapter with a new empty one and sets that one on the list.
        voucherAdapter = new VoucherAdapter(new ArrayList<VoucherInfo>(), getContext());
        initBaseView();
        initView();
        initData();
        initListener();
        return mContentView;
    }

    private void initData() {
        //初始化各种变量
        currentPage = 1;
        pageSize = 20;
        hasMore = true;
        voucherAdapter = new VoucherAdapter(new ArrayList<VoucherInfo>(), getContext());
        voucherList = new ArrayList<>();
        listView.setAdapter(voucherAdapter);
        // The automatic refresh happens only when no request object exists yet.
        if (voucherRequest == null) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(this);
        actionCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int status, Object data) {
                // 状态 2 表示正在下拉刷新
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // Any result that arrives during a pull-to-refresh, success or failure, first
                    // clears the old items and the footer, so a refresh replaces the list instead
                    // of appending to it.
                    voucherList.clear();
                    voucherAdapter.notifyDataSetChanged();
                    listView.removeFooterView(bottomNoMoreView);
                }
                if (status == 1) {
                    currentPage++;
                    VoucherListResponse response = ((VoucherListResponse) data);
                    ArrayList<VoucherInfo> tempList = response.getList();
                    if (tempList != null && tempList.size() > 0) {
                        // The count before the new page is added is checked against the total. For
                        // example, 15 held plus 5 new with a total of 20 gives 20 >= 20, which
                        // ends paging and adds the footer.
                        if (voucherList.size() + tempList.size() >= response.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(bottomNoMoreView);
                        }
                        voucherList.addAll(tempList);
                        voucherAdapter.setVouchers(voucherList);
                    } else {
                        // An empty page ends paging only when the list already holds the total.
                        // The footer is added only when the total is at least 1, so an account
                        // with no vouchers shows just the empty view.
                        if (voucherList.size() >= response.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            if (response.getTotal() >= 1) {
                                listView.addFooterView(bottomNoMoreView);
                            }
                        }
                    }
                    // Finishes whichever gesture is active: the refresh when it is refreshing, and
                    // load-more otherwise.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    if (voucherList == null || voucherList.size() == 0) {
                        stateLayout.showNoDataView();
                    } else {
                        stateLayout.showDataView();
                    }
                } else {
                    // A failed refresh shows the message passed as data and the error view. A
                    // failed load-more keeps the items already shown.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) data);
                        stateLayout.showErrDataView();
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        };
    }

    private void initView() {
        stateLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_lv_listview");
        // Load-more starts enabled; a response that reaches the total turns it off, and onRefresh
        // turns it back on.
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_refresh_view_body");
        listView.setOnItemClickListener(this);
        stateLayout.setNoDataViewData("mixsdk_bg_voucher_nodata", "当前没有不可用代金券哦");
        stateLayout.setErrorViewData("mixsdk_bg_voucher_nodata", "获取不可用代金券失败");
        // The footer view is inflated once and reused for every add and remove.
        bottomNoMoreView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("无效券");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (voucherRequest != null) {
            voucherRequest.cancel();
            voucherRequest = null;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging to page 1 and re-enables load-more; the old items stay visible until the
        // result arrives and the callback clears them.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        stateLayout.showDataView();
        if (voucherRequest != null) {
            voucherRequest.cancel();
        }
        voucherRequest = new VoucherListTask(getContext());
        // The server id is null when no role is stored.
        voucherRequest.request(actionCallback, UserSession.getRoleInfo() == null ? null : UserSession.getRoleInfo().getServerId(), currentPage, pageSize);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // When hasMore is false nothing is requested, so the callback does not run for this
        // gesture.
        if (hasMore) {
            if (voucherRequest != null) {
                voucherRequest.cancel();
            }
            voucherRequest = new VoucherListTask(getContext());
            voucherRequest.request(actionCallback, UserSession.getRoleInfo() == null ? null : UserSession.getRoleInfo().getServerId(), currentPage, pageSize);
        }
    }
}
