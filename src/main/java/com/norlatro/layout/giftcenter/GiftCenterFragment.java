/*
 * Shows a paged, pull-to-refresh list of gifts fetched from the server and lets the user claim
 * one. Both refresh and load-more go through loadGiftList. Its callback appends each page to the
 * gifts list that the adapter reads directly, advances currentPage, and uses the reported total to
 * decide whether more pages exist. Claiming first fetches the user's info; without a bound phone
 * it passes through the phone-binding screen before the claim request. The three request tasks and
 * the message dialog are kept in fields, so a newer request cancels the older one and onDetach can
 * cancel them all.
 */
package com.norlatro.layout.giftcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.task.UserInfoTask;
import com.norlatro.layout.task.gift.GiftClaimTask;
import com.norlatro.layout.task.gift.GiftListTask;
import com.norlatro.layout.account.BindPhoneFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.giftcenter.GetGiftBean;
import com.norlatro.layout.bean.giftcenter.GiftCenterBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.storage.ServiceCenterManager;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.util.observer.TrackerHelper;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnRefreshListener so the refresh layout calls onRefresh for a pull-down and
 * onLoadMore for a pull-up.
 */
public class GiftCenterFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Next page to request, 1-based. It resets to 1 on refresh and advances only after a
     * successful response, so a failed load-more asks for the same page again.
     */
    private int currentPage = 1;
    // 列表数据,当前列表页面
    private List<GiftCenterBean.GiftInfo> gifts;
    /**
     * Built over the same list object as gifts, so clearing or extending gifts and then calling
     * notifyDataSetChanged is all the adapter needs.
     */
    private GiftAdapter adapter;
    // 列表，空页面，错误页面布局
    private PullableListView listView;
    /**
     * Switches between the data view and the empty and error views configured in initView.
     */
    private PullableRelativeLayout statusLayout;
    private PullToRefreshLayout refreshLayout;
    // 列表到底部提示view
    private View bottomNoMoreView;

    // 服务端请求任务梭哈各种情况
    private GiftListTask giftListTask; // 礼包列表获取接口
    private UserInfoTask userInfoTask; // 检测手机号
    private GiftClaimTask giftClaimTask; // 领取礼包

    /**
     * Holds the show timestamp while the page is visible; onPageHide overwrites it with the
     * elapsed milliseconds.
     */
    private long onLineTimes = 0;

    /**
     * Cleared once the loaded count reaches the server's total; onLoadMore ignores pulls while it
     * is false.
     */
    private boolean hasMore = true;//是否还有下一页信息
    /**
     * Set when the page is shown before the views exist or before the fragment is resumed;
     * initData consumes it to start the deferred first load.
     */
    private boolean pendingRefresh = false; // 进入礼包被遮挡情况，重新刷新数据
    /**
     * Kept in a field so the dialog's own button handlers can dismiss it and onDetach can close it
     * if it is still open.
     */
    private CommonDialog messageDialog;

    @Override
    public void onPageShow() {
        onLineTimes = System.currentTimeMillis();
        // Loads automatically only when no list request exists yet. giftListTask stays non-null
        // after the first request until onDetach, so later shows keep the current list. If the
        // views or the resumed state are not ready, the load is deferred through pendingRefresh.
        if(giftListTask == null && null != refreshLayout && resumed){
            refreshLayout.autoRefresh();
        } else if(!resumed || null == refreshLayout) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onPageHide() {
        // Turns the stored start timestamp into a duration in milliseconds.
        onLineTimes = System.currentTimeMillis() - onLineTimes;
        // The upper bound drops impossible durations: when onPageShow never ran, the start is 0
        // and the difference is a full epoch timestamp far above 500000000. The lower bound is the
        // inherited timeout. A 75000 ms visit is reported as "75" seconds.
        if (onLineTimes < 500000000 && onLineTimes > timeout && getContext() != null) {
            StatisticsManager.getInstance().report(getContext(), "3", String.valueOf(onLineTimes / 1000));
        }
    }

    @Override
    public View getContentView() {
        // Views are resolved by resource name at runtime, and the landscape layout is chosen when
        // the configured orientation is landscape.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_gift_center_land");
        }
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_gift_center");
    }

    @Override
    public void initFragment() {
        // initView must run first, because initData and initListener use the listView and
        // refreshLayout it assigns.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        statusLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_center_list");
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_rlay_refresh_view_body");

        statusLayout.setNoDataViewData("mixsdk_ic_empty_gift_center", "当前游戏没有礼包哦");
        statusLayout.setErrorViewData("mixsdk_ic_empty_gift_center", "获取礼包失败！");

        // Inflated once and reused as the list footer. It is added when the last page arrives and
        // removed at the start of each refresh.
        bottomNoMoreView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
    }

    private void initData() {
        currentPage = 1;
        hasMore = true;
        setTitleText("礼包中心");
        gifts = new ArrayList<>();
        adapter = new GiftAdapter(gifts);
        listView.setAdapter(adapter);

        // Runs the load that onPageShow deferred because it was called before the views existed or
        // before resume.
        if (giftListTask == null && null != refreshLayout && pendingRefresh) {
            pendingRefresh = false;
            refreshLayout.autoRefresh();
        }
    }

    private void initListener() {
        setRightTextAndListener("我的礼包", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftFragment giftFragment = new GiftFragment();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(giftFragment);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionCallBack callback = new ActionCallBack() {
                    @Override
                    public void onActionResult(int status, Object data) {
                        if (status == 1) {
                            // A status of 1 reported by the detail screen reloads the list from
                            // page 1.
                            refreshLayout.autoRefresh();
                        }
                    }
                };
                // 礼包详情
                if (position < gifts.size()) {
                    // The position check skips the footer row, which sits at index gifts.size()
                    // once bottomNoMoreView has been added.
                    GiftDetailFragment detailFragment = new GiftDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("giftId", gifts.get(position).getGiftId());
                    bundle.putInt("fromWhere", 1);
                    detailFragment.setArguments(bundle);
                    detailFragment.setCallback(callback);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(detailFragment);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Each task is cancelled and set to null, so after a later attach onPageShow finds
        // giftListTask null and loads again.
        if (giftListTask != null) {
            giftListTask.cancel();
            giftListTask = null;
        }

        if (userInfoTask != null) {
            userInfoTask.cancel();
            userInfoTask = null;
        }

        if (giftClaimTask != null) {
            giftClaimTask.cancel();
            giftClaimTask = null;
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-up after the last page does not start a request.
        if (hasMore) {
            loadGiftList();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging before loading, so the callback's REFRESHING branch clears the old items
        // and page 1 replaces them.
        currentPage = 1;
        hasMore = true;
        listView.setCanLoadMore(true);
        statusLayout.showDataView();
        loadGiftList();
    }

    private void loadGiftList() {
        // Cancels any in-flight list request so that only the newest request's callback updates
        // the list.
        if (giftListTask != null) {
            giftListTask.cancel();
        }

        giftListTask = new GiftListTask(getContext());
        // Pages hold 20 items each.
        giftListTask.requestGiftList(currentPage, 20, new ActionCallBack() {
            @Override
            public void onActionResult(int status, Object data) {
                //如果是刷新，则把原来的gifts清空
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    // The refresh layout's state when the callback runs tells a refresh from a
                    // load-more. On a refresh, the old items and the no-more footer are removed
                    // before the new page is handled, whether or not the request succeeded.
                    gifts.clear();
                    adapter.notifyDataSetChanged();
                    listView.removeFooterView(bottomNoMoreView);
                }

                if (status == 1) {
                    // Advanced before the page is inspected, so the next load-more asks for the
                    // following page.
                    currentPage++;
                    GiftCenterBean body = (GiftCenterBean) data;
                    List<GiftCenterBean.GiftInfo> infoList = body.getGiftBeanList();
                    // An empty page ends paging only if the loaded count already covers the total.
                    // With a total of 0, load-more stays enabled and the empty view is shown
                    // further down.
                    if (infoList == null || infoList.size() <= 0) {
                        if (gifts.size() >= body.getTotal()) {
                            hasMore = false;
                            if (body.getTotal() >= 1) {
                                listView.setCanLoadMore(false);
                            }
                        }
                    } else {
                        // Checked before addAll. With a total of 45, the third page brings 40 + 5
                        // = 45, so hasMore becomes false, load-more is disabled and the footer is
                        // added.
                        if (gifts.size() + infoList.size() >= body.getTotal()) {
                            hasMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(bottomNoMoreView);
                        }
                        gifts.addAll(infoList);
                        adapter.notifyDataSetChanged();
                    }

                    //刷新完毕
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        // Finishes whichever gesture started this load, again told apart by the
                        // layout's state.
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }

                    if (gifts == null || gifts.size() == 0) {
                        statusLayout.showNoDataView(true);
                    } else {
                        statusLayout.showDataView();
                    }
                } else {
                    //加载失败时要更新，是rs还是ls
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        // On a failed refresh, data carries the message to show, and the error
                        // view replaces the already cleared list. A failed load-more keeps the
                        // items loaded so far.
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) data);
                        statusLayout.showErrDataView(true);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        });
    }

    /**
     * Binds each gift to a row showing name, content, end time, remaining percent and a claim
     * button whose label and background reflect the gift's state.
     */
    private class GiftAdapter extends BaseAdapter {
        private final List<GiftCenterBean.GiftInfo> items;

        GiftAdapter(List<GiftCenterBean.GiftInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getGiftAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position through getGiftAt.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. The holder is stored as the
            // view's tag, so recycled rows skip the widget lookups.
            if (null == convertView) {
                View view;
                if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
                    view = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_gift_center_land");
                } else {
                    view = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_item_gift_center");
                }
                view.setEnabled(false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
                convertView = view;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 填充数据
            final GiftCenterBean.GiftInfo info = getGiftAt(position);
            viewHolder.titleView.setText(info.getGiftName());
            viewHolder.contentView.setText(info.getGiftContent());
            viewHolder.timeView.setText(String.format("截至：%s", info.getGiftEndTime()));
            // Button state priority: already claimed wins over out of stock, which wins over
            // claimable. giftNumber is parsed as the remaining count.
            if (info.isReceiveGift()) {
                viewHolder.receiveButton.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_background_gray_cccccc_radius_15dp"));
                viewHolder.receiveButton.setText("已领取");
            } else if (Integer.parseInt(info.getGiftNumber()) == 0) {
                viewHolder.receiveButton.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_background_gray_cccccc_radius_15dp"));
                viewHolder.receiveButton.setText("补货申请");
            } else {
                viewHolder.receiveButton.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_background_yellow_ffc160_radius_15dp"));
                viewHolder.receiveButton.setText("领  取");
            }

            // A fresh listener is set on every bind, so the button on a recycled row always acts
            // on the gift it currently shows.
            viewHolder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已经领取过，就给出提示
                    if (viewHolder.receiveButton.getText().equals("已领取")) {
                        // The check uses the button's label, which the bind above sets to "已领取"
                        // only for claimed gifts.
                        ToastUtils.show("(MixSDK)您已经领取过礼包");
                        return;
                    }
                    //判断全部领取完
                    if (Integer.parseInt(info.getGiftNumber()) == 0) {
                        // For an out-of-stock gift, a dialog is shown instead of claiming. Its
                        // first button asks the activity to select main page "6" and, if that
                        // returns true, opens the service center. Both buttons dismiss the dialog.
                        messageDialog = new CommonDialog(getContext(), "温馨提示",
                                "你来迟了，礼包已经领完了\n请联系客服申请补货",
                                "联系客服", "我知道了",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (((Float$TransPluginActivity) getActivity()).selectMainItemPage("6")) {
                                            ServiceCenterManager.getInstance().showServiceCenter(getActivity());
                                        }
                                        messageDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                    }
                                });
                        messageDialog.setCanceledOnTouchOutside(true);
                        messageDialog.setCancelable(true);
                        messageDialog.show();
                        return;
                    }

                    // 检查是否已绑定手机号后领取
                    verifyAndClaim(info);
                }
            });

            // The remaining share is a whole percent from integer division; for example, 37 left
            // of 200 gives 3700 / 200 = 18%.
            int total = Integer.parseInt(info.getGiftTotal());
            int surplus = Integer.parseInt(info.getGiftNumber());
            int percent = 100 * surplus / total;
            viewHolder.percentView.setText(String.format(Locale.getDefault(), "剩余：%d%%", percent));
            return convertView;
        }

        private void verifyAndClaim(GiftCenterBean.GiftInfo info) {
            // A newer check cancels the previous one. The loading dialog stays up until the
            // response arrives.
            if (userInfoTask != null) {
                userInfoTask.cancel();
            }
            DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
            userInfoTask = new UserInfoTask(mContext);
            userInfoTask.request(null, new ActionCallBack() {
                @Override
                public void onActionResult(int status, Object data) {
                    DialogManager.getInstance().dismissLoadingDialog();
                    // A bound phone leads straight to the claim. An empty phone or a failed lookup
                    // both send the user to the binding screen first.
                    if (status == 1) {
                        UserInfo userInfo = (UserInfo) data;
                        if (!TextUtils.isEmpty(userInfo.getBindingPhone())) {
                            claimGift(info);
                        } else {
                            showBindPhone(info);
                        }
                    } else {
                        showBindPhone(info);
                    }
                }
            });
        }

        private void showBindPhone(final GiftCenterBean.GiftInfo info) {
            BindPhoneFragment fragment = new BindPhoneFragment();
            // The claim runs on any result the binding screen reports.
            fragment.setCallback(new ActionCallBack() {
                @Override
                public void onActionResult(int status, Object data) {
                    claimGift(info);
                }
            });
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(fragment);
        }

        private void claimGift(final GiftCenterBean.GiftInfo info) {
            // Cancels an earlier claim so that only the latest response is handled.
            if (giftClaimTask != null) {
                giftClaimTask.cancel();
            }
            giftClaimTask = new GiftClaimTask(getContext());
            DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
            giftClaimTask.requestClaimGift(info.getGiftId(), new ActionCallBack() {
                @Override
                public void onActionResult(int status, Object data) {
                    DialogManager.getInstance().dismissLoadingDialog();
                    // On success the claim is tracked. When a key is returned, it is shown in a
                    // dialog whose callback reloads the list from page 1. On failure, only the
                    // loading dialog is closed.
                    if (status == 1) {
                        GetGiftBean result = (GetGiftBean) data;
                        TrackerHelper.getInstance().trackGiftClaim("success");
                        if (!TextUtils.isEmpty(result.getGiftKey())) {
                            DialogManager.getInstance().showGiftKeyDialog(getContext(), result.getGiftKey(), result.getGiftMethod(), new ActionCallBack() {
                                @Override
                                public void onActionResult(int status, Object data) {
                                    refreshLayout.autoRefresh();
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Reads the shared gifts list directly, so the index must be below getCount().
         */
        public GiftCenterBean.GiftInfo getGiftAt(int index) {
            return items.get(index);
        }

        /**
         * Caches a row's widgets, looked up by resource name once per inflated row.
         */
        class ViewHolder {
            TextView titleView;     // 标题
            TextView contentView;   // 内容
            TextView timeView;      // 时间
            TextView receiveButton;// 领取
            TextView percentView;   // 百分比
            ViewHolder(View view) {
                titleView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_gift_title");
                contentView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_gift_content");
                timeView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_gift_time");
                receiveButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_gift_receive");
                percentView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(view, "mixsdk_gift_percent");
            }
        }
    }

}
