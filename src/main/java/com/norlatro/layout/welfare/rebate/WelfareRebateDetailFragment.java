/*
 * Shows one rebate activity: its header details, a chosen server and role, and a paged
 * pull-to-refresh list of rebate gears for that role, with row actions that open follow-up pages.
 * Loading runs as a chain. onCreateView builds the views and callbacks, initData requests the
 * detail, the detail callback requests the roles, and the role callback restores a saved role and
 * calls autoRefresh, which ends in onRefresh and the gear-list request. selectedRoleIndex, an
 * index into roleItems with -1 for none, is the shared state that refresh, load-more, claims and
 * the fail-issue page check first. A broadcast receiver, registered from attach to detach, either
 * leaves the page or reloads the list.
 */
package com.norlatro.layout.welfare.rebate;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.RebateGearAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.request.RebateGearListRequestBody;
import com.norlatro.layout.bean.welfare.RebateGearItemBean;
import com.norlatro.layout.bean.welfare.RebateGearListInfo;
import com.norlatro.layout.bean.welfare.WelfareRebateDetailInfo;
import com.norlatro.layout.bean.welfare.WelfareRoleItemBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.welfare.RebateDetailTask;
import com.norlatro.layout.welfare.RebateGearListTask;
import com.norlatro.layout.welfare.RebateTitleListRequest;
import com.norlatro.layout.welfare.RoleListRequest;
import com.norlatro.layout.fragment.EmailFragment;
import com.norlatro.layout.widget.refresh.OnRefreshListener;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.norlatro.layout.widget.refresh.PullableListView;
import com.norlatro.layout.widget.refresh.PullableRelativeLayout;
import com.taltevia.pickwheellibrary.pickview.builder.OptionsPickerBuilder;
import com.taltevia.pickwheellibrary.pickview.listener.CustomListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnOptionsSelectListener;
import com.taltevia.pickwheellibrary.pickview.view.OptionsPickerView;

import java.util.ArrayList;

/**
 * 返利*活动详情
 */
public class WelfareRebateDetailFragment extends BaseLazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Bundle key under which start stores the activity id and from which initData reads it back.
     */
    public static String ARG_ACTIVE_ID = "KEY_ACTIVE_ID";

    /**
     * 数据实体
     */
    private int activeId;
    /**
     * Rows per gear page: initData sets it to 20 and every list request sends it.
     */
    private int pageSize;
    /**
     * Set only by a successful detail response. ruleText gets its click listener in the same
     * branch, so a rule tap in onClick always finds this filled.
     */
    private WelfareRebateDetailInfo detailInfo;
    private RebateDetailTask detailLoader;
    private ActionCallBack detailCallback;
    /**
     * Roles returned by the role request; set to null again when a role request fails.
     */
    private ArrayList<WelfareRoleItemBean> roleItems;
    private RoleListRequest roleLoader;
    private ActionCallBack roleListCallback;
    private ArrayList<RebateGearItemBean> gearItems;
    private RebateGearListTask gearListLoader;
    private ActionCallBack gearListCallback;

    /**
     * 控件
     */
    private View contentLayout;
    private TextView titleText;
    private TextView timeText;
    private TextView typeText;
    private TextView ruleText;
    private ImageView tagImage;
    private TextView selectHintText;
    private TextView selectInfoText;
    private LinearLayout selectServerLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableRelativeLayout dataLayout;
    private PullableListView listView;
    private View noMoreFooter;
    private View topButton;

    /**
     * 数据适配器
     */
    private RebateGearAdapter gearAdapter;

    /**
     * 广播接收器
     */
    private ContinueReturnReceiver continueReturnReceiver;

    /**
     * Packs the activity id into the arguments that initData reads, then pushes the new fragment
     * onto the host activity's child-fragment stack.
     */
    public static void start(Float$TransPluginActivity parentActivity, int activeId) {
        WelfareRebateDetailFragment fragment = new WelfareRebateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ACTIVE_ID, activeId);
        fragment.setArguments(bundle);
        parentActivity.goChildFragmentForword(fragment);
    }

    /**
     * Page number the next list request sends: onRefresh resets it to 1 and each successful list
     * response adds one.
     */
    private int currentPage = 1;
    /**
     * Cleared by gearListCallback once the loaded rows reach the server's total count, and set
     * again by onRefresh.
     */
    private boolean canLoadMore = true;
    /**
     * Index into roleItems of the chosen role, or -1 when none; it is set by the picker or by
     * restoring the saved role.
     */
    private int selectedRoleIndex = -1;
    /**
     * Toast text for an empty role list. It is null for the automatic load after the detail and
     * holds a message when the user taps the selector.
     */
    private String emptyRoleMessage = null;

    /**
     * Rebuilt on every showRolePicker call; the confirm and cancel buttons of the custom layout
     * reach the picker through this field.
     */
    OptionsPickerView rolePickerView;

    /**
     * Claims a gear for the selected role: it requests the rebate titles for the gear (arguments 1
     * and 5 plus the gear id), and on result code 1 it opens RebateApplyFragment with the gear's
     * bounds, gear id and the selected role's id and server.
     */
    private void requestGearClaim(final RebateGearItemBean gearItem) {
        // The rows of a restored role stay when the first resume (lazyLoad) clears the selection.
        if (selectedRoleIndex < 0) {
            ToastUtils.show("(MixSDK)请先选择区服角色");
            return;
        }
        showLoading();
        new RebateTitleListRequest(getContext()).loadRebateTitles(new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                // Called before the result code is checked, so it runs on success and on failure
                // alike.
                hideEmptyLayout();
                if (1 == resultCode) {
                    RebateApplyFragment.start(
                            (Float$TransPluginActivity) getActivity(),
                            gearItem.getNumUp(),
                            gearItem.getNumDown(),
                            roleItems.get(selectedRoleIndex).getRole_id(),
                            roleItems.get(selectedRoleIndex).getServer_num(),
                            gearItem.getGearId());
                } else {
                    ToastUtils.show(resultObj);
                }
            }
        }, 1, 5, gearItem.getGearId());
    }

    /**
     * 按操作类型打开对应页面，角色信息取自上次保存的区服角色（用户名&&&区服&&&角色&&&区服名）
     */
    private void dispatchGearAction(RebateGearItemBean bean, int actionType) {
        // The role comes from the saved string and not from selectedRoleIndex, so these pages open
        // with no role selected here. Example: "u1&&&7&&&1001&&&S7" splits into four fields:
        // server 7 is infos[1], role 1001 is infos[2], name S7 is infos[3].
        String info = ChannelPrefs.getInstance(getContext()).loadKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY);
        String[] infos;
        if (info == null || (infos = info.split("&&&")).length < 4) {
            ToastUtils.show("缺少角色信息！");
            return;
        }
        // Action 1 passes role, server name and server. Actions 2 and 3 pass role and server. Action 4
        // passes only the role.
        if (actionType == 1) {
            ApplyServiceNameFragment.launch(
                    ((Float$TransPluginActivity) getActivity()),
                    bean.getNumUp(),
                    bean.getNumDown(),
                    bean.getGearId(),
                    infos[2],
                    infos[3],
                    infos[1]
            );
        } else if (actionType == 2) {
            RebateGearRecordFragment.start(
                    (Float$TransPluginActivity) getActivity(),
                    bean.getGearId(),
                    infos[2],
                    infos[1]
            );
        } else if (actionType == 3) {
            IssueDetailFragment.open(
                    (Float$TransPluginActivity) getActivity(),
                    bean.getGearId(),
                    infos[2],
                    infos[1]
            );
        } else if (actionType == 4) {
            RebateGearResultFragment.start(
                    (Float$TransPluginActivity) getActivity(),
                    bean.getGearId(),
                    infos[2]
            );
        }
    }

    /**
     * Builds the three response handlers of the load chain. It must run after initView because the
     * handlers touch the widgets, and before initData because initData passes detailCallback to
     * the first request.
     */
    private void initCallbacks() {
        detailCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                if (resultCode == 1) {
                    detailInfo = (WelfareRebateDetailInfo) resultObj;
                    titleText.setText(detailInfo.getActiveName());
                    timeText.setText(detailInfo.getActiveTimeType());
                    typeText.setText(detailInfo.getActiveTypeName());
                    // The tag image is shown for any non-zero finish flag and hidden for 0.
                    tagImage.setVisibility(detailInfo.getFinishFlag() == 0 ? View.GONE : View.VISIBLE);
                    ruleText.setOnClickListener(WelfareRebateDetailFragment.this);
                    // A fresh RoleListRequest replaces roleLoader so that onDetach cancels the
                    // latest one. emptyRoleMessage is reset to null for this automatic load,
                    // unlike the load onClick starts.
                    roleLoader = new RoleListRequest(getContext());
                    emptyRoleMessage = null;
                    roleLoader.loadRoles(roleListCallback);
                } else {
                    // A failed detail request pops this page and shows the returned error.
                    hideEmptyLayout();
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                    ToastUtils.show(resultObj);
                }
            }
        };
        roleListCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                // The content block is made visible once the role response arrives, success or
                // not, so the header appears only after both requests have answered.
                contentLayout.setVisibility(View.VISIBLE);
                hideEmptyLayout();
                if (resultCode == 1) {
                    roleItems = (ArrayList<WelfareRoleItemBean>) resultObj;
                    if (roleItems.size() == 0) {
                        ToastUtils.show(emptyRoleMessage);
                    } else {
                        // To restore a selection, the saved string needs at least three fields,
                        // its user name in infos[0] must equal the current user's, and a row must
                        // match server number infos[1] and role id infos[2] compared as strings.
                        // The first match becomes the selection and autoRefresh starts the gear
                        // list; with no match, selectedRoleIndex keeps its value.
                        String info = ChannelPrefs.getInstance(getContext()).loadKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY);
                        if (!TextUtils.isEmpty(info)) {
                            String infos[] = info.split("&&&");
                            if (infos.length >= 3 && UserSession.getUserInfo().getUserName().equals(infos[0])) {
                                for (int i = 0; i < roleItems.size(); i++) {
                                    if (String.valueOf(roleItems.get(i).getServer_num()).equals(infos[1]) && String.valueOf(roleItems.get(i).getRole_id()).equals(infos[2])) {
                                        selectedRoleIndex = i;
                                        selectInfoText.setText(roleItems.get(i).getServer_name() + "-" + roleItems.get(i).getRole_name());
                                        selectHintText.setText("区服角色");
                                        if (refreshLayout != null) {
                                            refreshLayout.autoRefresh();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The selection is cleared so that refresh, load-more and claims refuse to run
                    // until roles load again.
                    roleItems = null;
                    selectedRoleIndex = -1;
                    selectInfoText.setText("");
                    selectHintText.setText("请先选择区服角色");
                    ToastUtils.show(resultObj);
                }
            }
        };
        gearListCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                // REFRESHING means this response answers onRefresh, so the old rows and the
                // no-more footer are dropped before the new page is added; a load-more response
                // keeps them.
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    gearItems.clear();
                    gearAdapter.notifyDataSetChanged();
                    listView.removeFooterView(noMoreFooter);
                    hideEmptyLayout();
                }
                if (resultCode == 1) {
                    // Advanced before the rows are checked, so an empty successful page also moves
                    // the next request on by one.
                    currentPage++;
                    RebateGearListInfo listInfo = (RebateGearListInfo) resultObj;
                    ArrayList<RebateGearItemBean> infos = listInfo.getList();
                    if (infos != null && infos.size() > 0) {
                        // Example with pageSize 20 and count 45: page 1 gives 0+20, page 2 gives
                        // 20+20, and page 3 gives 40+5=45, which reaches the count, so load-more
                        // stops and the footer is added.
                        if (gearItems.size() + infos.size() >= listInfo.getCount()) {
                            canLoadMore = false;
                            listView.setCanLoadMore(false);
                            listView.addFooterView(noMoreFooter);
                        }
                        gearItems.addAll(infos);
                        gearAdapter.setGears(gearItems);
                    } else {
                        // With an empty page, load-more stops once the rows held reach the count.
                        // When the count is 0, no footer is added and the no-data view below is
                        // shown instead.
                        if (gearItems.size() >= listInfo.getCount()) {
                            canLoadMore = false;
                            listView.setCanLoadMore(false);
                            if (listInfo.getCount() >= 1) {
                                listView.addFooterView(noMoreFooter);
                            }
                        }
                    }
                    // The open pull gesture is closed with success: the refresh header if this
                    // answered onRefresh, otherwise the load-more footer.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    if (gearItems == null || gearItems.size() == 0) {
                        dataLayout.showNoDataView();
                    } else {
                        dataLayout.showDataView();
                    }
                } else {
                    // A failed refresh shows the error view with the returned text, which is cast
                    // to String. A failed load-more only closes the footer and keeps the rows, and
                    // currentPage is unchanged, so the next pull asks for the same page.
                    if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL, (String) resultObj);
                        dataLayout.showErrDataView();
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any receiver left from an earlier attach is unregistered first, so only one stays
        // registered.
        if (continueReturnReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(continueReturnReceiver);
            continueReturnReceiver = null;
        }
        /**
         * 广播消息注册
         */
        continueReturnReceiver = new ContinueReturnReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action string is the receiver's own class name, so a sender must use
        // ContinueReturnReceiver.class.getName().
        intentFilter.addAction(ContinueReturnReceiver.class.getName());
        // Registered on the application context, so it outlives the view and onDetach must
        // unregister it.
        getContext().getApplicationContext().registerReceiver(continueReturnReceiver, intentFilter);
    }

    /**
     * 广播接收器
     */
    public class ContinueReturnReceiver extends BroadcastReceiver {
        /**
         * Handles only the class-name action. A "continue_return" extra of "100" leaves the page
         * after 900 ms; any other value, missing included, reloads the gears through autoRefresh
         * when the refresh layout exists.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String status = intent.getStringExtra("continue_return");
            if (ContinueReturnReceiver.class.getName().equals(action)) {
                if ("100".equals(status)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // The list fragment's refresh action is broadcast before this page is
                            // popped.
                            intent.setAction(WelfareRebateListFragment.RefreshWelfareListAction.class.getName());
                            getContext().getApplicationContext().sendBroadcast(intent);
                            ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                        }
                    }, 900);
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    }

    /**
     * Cancels the three pending requests so that no callback touches this fragment after detach,
     * and unregisters the receiver that onAttach registered.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (detailLoader != null) {
            detailLoader.cancelPendingTask();
            detailLoader = null;
        }
        if (roleLoader != null) {
            roleLoader.cancelTask();
            roleLoader = null;
        }
        if (gearListLoader != null) {
            gearListLoader.cancelPendingTask();
            gearListLoader = null;
        }
        if (continueReturnReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(continueReturnReceiver);
            continueReturnReceiver = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks the landscape or portrait layout by the configured orientation. The init calls
        // that follow must keep their order: views, callbacks, listeners, then the data load.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_act_detail_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_act_detail");
        }
        initBaseView();
        initView();
        initCallbacks();
        initListener();
        initData();
        return mContentView;
    }

    private void initData() {
        /**
         * 分页状态
         */
        currentPage = 1;
        pageSize = 20;
        selectedRoleIndex = -1;
        canLoadMore = true;
        // The id always comes from the arguments set in start; initData reads it before any
        // request that sends it.
        activeId = getArguments().getInt(ARG_ACTIVE_ID);
        /**
         * 返利项目适配器
         */
        gearAdapter = new RebateGearAdapter(getActivity(), new ArrayList<RebateGearItemBean>(), new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                RebateGearItemBean bean = (RebateGearItemBean) resultObj;
                // First adapter callback: activeType 21 claims through requestGearClaim, 22 opens
                // action 1, and any other type opens action 4.
                if (bean.getActiveType() == 21) {
                    requestGearClaim(bean);
                } else if (bean.getActiveType() == 22) {
                    dispatchGearAction(bean, 1);
                } else {
                    dispatchGearAction(bean, 4);
                }
            }
        }, new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object resultObj) {
                RebateGearItemBean bean = (RebateGearItemBean) resultObj;
                // Second adapter callback: 21 opens action 3 and 22 opens action 2. Other types
                // need a selected role and open RebateFailIssueFragment, whose last argument is
                // false only for types 12 and 18.
                if (bean.getActiveType() == 21) {
                    dispatchGearAction(bean, 3);
                } else if (bean.getActiveType() == 22) {
                    dispatchGearAction(bean, 2);
                } else if (selectedRoleIndex < 0) {
                    ToastUtils.show("(MixSDK)请先选择区服角色");
                } else {
                    RebateFailIssueFragment.start(
                            ((Float$TransPluginActivity) getActivity()),
                            roleItems.get(selectedRoleIndex).getRole_id(),
                            bean.getGearId(),
                            roleItems.get(selectedRoleIndex).getServer_num(),
                            bean.getFailIssueCount(),
                            bean.getActiveType() != 12 && bean.getActiveType() != 18);
                }
            }
        });
        // A list separate from the adapter's initial empty one; gearListCallback hands it over
        // through setGears after the first non-empty page.
        gearItems = new ArrayList<>();
        listView.setAdapter(gearAdapter);
        /**
         * 信息接口
         */
        showLoading();
        detailLoader = new RebateDetailTask(getContext());
        detailLoader.loadRebateDetail(detailCallback, activeId);
    }

    private void initListener() {
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        // The back-to-top button appears on scrolling down and hides again once the first row is
        // reached.
        listView.addScrollChangeListener(new PullableListView.SimpleScrollListener() {
            @Override
            public void scrollDown() {
                topButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void scrollUp() {
            }

            @Override
            public void scrollToFirstItem() {
                topButton.setVisibility(View.GONE);
            }
        });
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        // The customer-service button is added only for a stored value that is not blank: isEmpty
        // rejects null and "", and the trim check rejects whitespace only.
        final String serviceUrl = ChannelPrefs.getInstance(getContext()).loadKey("KEY_FuLiKeFuDiZhi");
        if (!TextUtils.isEmpty(serviceUrl) && serviceUrl.trim().length() > 0) {
            setRightTextAndListener("客服", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailFragment emailFragment = new EmailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "在线客服");
                    bundle.putString("url", serviceUrl);
                    bundle.putBoolean("is_show_close_btn", true);
                    emailFragment.setArguments(bundle);
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(emailFragment);
                }
            });
        }
        // The selector shares onClick with ruleText, whose listener is attached later in
        // detailCallback.
        selectServerLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initView() {
        setTitleText("福利详情");
        contentLayout = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_content_layout");
        titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_title");
        timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_time");
        typeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_specail");
        ruleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_des");
        tagImage = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_tag");
        selectHintText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_select_server_hint");
        selectInfoText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_select_server_info");
        selectServerLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_select_server_layout");
        dataLayout = (PullableRelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_list_body");
        listView = (PullableListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_list");
        // Load-more starts enabled; gearListCallback turns it off when the count is reached and
        // onRefresh turns it back on.
        listView.setCanLoadMore(true);
        refreshLayout = (PullToRefreshLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_apply_refresh_view_body");
        listView.setOnItemClickListener(this);
        dataLayout.setNoDataViewData("mixsdk_bg_welfare_fafang_nodata", "当前没有记录哦");
        dataLayout.setErrorViewData("mixsdk_bg_errdata", "加载失败");
        // The footer is inflated standalone and added or removed by gearListCallback, never placed
        // in the layout here.
        noMoreFooter = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_bottom_nomore");
        topButton = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_act_detail_top_layout_gotop");
        topButton.setVisibility(View.GONE);
        selectHintText.setText("请先选择区服角色");
        // Kept hidden until the role response arrives.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ruleText.getId()) {
            RebateRuleFragment.start((Float$TransPluginActivity) getActivity(), detailInfo.getActiveRuleUrl());
        } else if (id == selectServerLayout.getId()) {
            // With no roles and no selection, tapping loads the role list, and the message set
            // here is shown if it comes back empty. Otherwise the picker opens, but not while a
            // refresh runs, so the role cannot change while a page for the old role is pending.
            if ((roleItems == null || roleItems.size() == 0) && selectedRoleIndex == -1) {
                showLoading("正在加载区服角色列表");
                roleLoader = new RoleListRequest(getContext());
                emptyRoleMessage = "(MixSDK)当前区服角色信息不存在";
                roleLoader.loadRoles(roleListCallback);
            } else {
                if (refreshLayout.getState() == PullToRefreshLayout.REFRESHING) {
                    ToastUtils.show("(MixSDK)数据正在刷新，请等待刷新完成操作");
                } else {
                    showRolePicker();
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Without a role no request can be built, so the pull is closed at once.
        if (selectedRoleIndex < 0) {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            ToastUtils.show("(MixSDK)请先选择区服角色");
        } else {
            // An open load-more is closed first, since the refresh replaces the rows it would
            // append to.
            if (refreshLayout.getState() == PullToRefreshLayout.LOADING) {
                refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
            currentPage = 1;
            canLoadMore = true;
            listView.setCanLoadMore(true);
            // The previous request is cancelled so that a late answer cannot mix into the new
            // first page.
            if (gearListLoader != null) {
                gearListLoader.cancelPendingTask();
            }
            gearListLoader = new RebateGearListTask(getContext());
            RebateGearListRequestBody listRequestBody = new RebateGearListRequestBody();
            listRequestBody.setPageSize(pageSize);
            listRequestBody.setCurrentPage(currentPage);
            listRequestBody.setOriginalGamePid(BaseConfig.PID);
            listRequestBody.setPlatId(BaseConfig.CHANNEL_CODE);
            listRequestBody.setPlayerAccount(UserSession.getUserInfo().getUserName());
            listRequestBody.setActiveId(activeId);
            listRequestBody.setRoleId(roleItems.get(selectedRoleIndex).getRole_id());
            listRequestBody.setServerId(roleItems.get(selectedRoleIndex).getServer_num());
            gearListLoader.loadRebateGears(gearListCallback, listRequestBody);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more uses currentPage, which was already advanced by the last successful response.
        // It also relies on a selected role because it reads roleItems at selectedRoleIndex, so
        // without one the pull is closed at once.
        if (selectedRoleIndex < 0) {
            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        } else if (canLoadMore) {
            if (gearListLoader != null) {
                gearListLoader.cancelPendingTask();
            }
            gearListLoader = new RebateGearListTask(getContext());
            RebateGearListRequestBody listRequestBody = new RebateGearListRequestBody();
            listRequestBody.setPageSize(pageSize);
            listRequestBody.setCurrentPage(currentPage);
            listRequestBody.setOriginalGamePid(BaseConfig.PID);
            listRequestBody.setPlatId(BaseConfig.CHANNEL_CODE);
            listRequestBody.setPlayerAccount(UserSession.getUserInfo().getUserName());
            listRequestBody.setActiveId(activeId);
            listRequestBody.setRoleId(roleItems.get(selectedRoleIndex).getRole_id());
            listRequestBody.setServerId(roleItems.get(selectedRoleIndex).getServer_num());
            gearListLoader.loadRebateGears(gearListCallback, listRequestBody);
        }
    }

    /**
     * Builds a bottom-sheet wheel picker over roleItems. Confirming stores the chosen index,
     * updates the selector text, starts a refresh and saves the role for later restores.
     */
    private void showRolePicker() {
        String layout;
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            layout = "mixsdk_dialog_select_role_new_land";
        } else {
            layout = "mixsdk_dialog_select_role_new";
        }
        rolePickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is a row of roleItems because setPicker below is given that list.
                selectedRoleIndex = options1;
                selectInfoText.setText(roleItems.get(options1).getServer_name() + "-" + roleItems.get(options1).getRole_name());
                selectHintText.setText("区服角色");
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
                // 保存格式：用户名&&&区服&&&角色&&&区服名
                ChannelPrefs.getInstance(getContext()).saveKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY,
                        UserSession.getUserInfo().getUserName() + "&&&" +
                                roleItems.get(options1).getServer_num() + "&&&" +
                                roleItems.get(options1).getRole_id() + "&&&" +
                                roleItems.get(options1).getServer_name()
                );
            }
        })
                .setLayoutRes(
                        ReflectResource.getInstance(getActivity()).getLayoutId(layout),
                        new CustomListener() {
                            @Override
                            public void customLayout(View v) {
                                final TextView confirmButton = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(v, "mixsdk_id_btn_confirm");
                                final TextView cancelButton = (TextView) ReflectResource.getInstance(getActivity()).getWidgetView(v, "mixsdk_id_btn_cancel");
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // returnData passes the current wheel position to the
                                        // OnOptionsSelectListener before the dialog closes; cancel
                                        // only closes it.
                                        rolePickerView.returnData();
                                        rolePickerView.dismiss();
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        rolePickerView.dismiss();
                                    }
                                });
                            }
                        })
                .isDialog(true)
                .setTitleText("选择角色")
                .setLineSpacingMultiplier(2.0f)
                .setDividerColor(Color.TRANSPARENT)
                .setTextColorOut(Color.parseColor("#999999"))
                .setTextColorCenter(Color.parseColor("#4894FF"))
                .setCyclic(false, false, false)
                .build();
        // The dialog content spans the full width at the bottom, slides in with the named
        // animation and dims the screen behind it to 0.3.
        Dialog mDialog = rolePickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            rolePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(ReflectResource.getInstance(getActivity()).getAnimId("mixsdk_anim_pickerview_slide_in_bottom"));
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        rolePickerView.setPicker(roleItems);
        rolePickerView.show();
    }

    /**
     * Clears the header texts and the selection; the null checks cover a call made before initView
     * found the widgets. Afterwards refresh and claims refuse to run until a role is selected
     * again.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (selectInfoText != null) {
            selectInfoText.setText("");
        }
        if (typeText != null) {
            typeText.setText("");
        }
        if (ruleText != null) {
            ruleText.setText("规则");
        }
        if (timeText != null) {
            timeText.setText("");
        }
        if (titleText != null) {
            titleText.setText("");
        }
        selectedRoleIndex = -1;
    }
}
