/*
 * Builds the personal center page of the floating window: it binds views by resource name, fetches
 * the current user's profile with a UserInfoTask and fills in the name, account, counts, avatar
 * and message red dot from the result, and sends each tapped row to a child fragment, dialog or
 * clipboard action. initFragment looks up the views, then registers listeners, then creates the
 * shared callback, then runs initData. onPageShow starts a fetch when needsRefresh is set and the
 * inherited resumed flag is true. When the page is shown before it is resumed, it sets needsReload
 * instead, and initData later does the fetch. An observer on TrackerHelper refetches when it
 * receives "success". onDestroy cancels the request and removes both the observer and the red-dot
 * callback.
 */
package com.norlatro.layout.profile.edit;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.PointVisibilityCallBack;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.EventReporter;
import com.norlatro.layout.manager.FloatCallbackManager;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.profile.MessageFragment;
import com.norlatro.layout.giftcenter.GiftFragment;
import com.norlatro.layout.account.SettingFragment;
import com.norlatro.layout.task.UserInfoTask;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.ServiceCenterManager;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.observer.TrackerHelper;
import com.norlatro.layout.widget.CircleImageView;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * 功能: 个人中心Fragment
 */
@SuppressLint("ValidFragment")
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout headLayout; //头像布局
    CircleImageView avatarView; //头像显示页面
    TextView nickNameView; //用户昵称
    TextView accountView; //账号名称

    LinearLayout giftLayout; //礼包布局
    LinearLayout voucherLayout; //代金券布局
    LinearLayout exclusiveGoldLayout; //专属币布局
    LinearLayout xGoldLayout; //平台币布局
    /**
     * These four views are written with fixed labels (礼包, 代金券, 专属币 and the platform coin name) by
     * the callback, while the matching ...NewView fields below receive the counts.
     */
    TextView giftNumView; //拥有礼包数量
    TextView voucherNumView; //拥有代金券数量
    TextView exclusiveGoldNumView; //专属币数
    TextView xGoldNumView; //x币数
    TextView giftNumNewView; //拥有礼包数量
    TextView voucherNumNewView; //拥有代金券数量
    TextView exclusiveGoldNumNewView; //专属币数
    TextView xGoldNumNewView; //x币数
    /**
     * Tapping it copies the account text shown in accountView to the system clipboard.
     */
    TextView copyAccountView;

    RelativeLayout tradingCenterLayout; //交易中心布局
    RelativeLayout messageCenterLayout; //消息中心布局
    RelativeLayout serviceCenterLayout; //客服中心布局
    RelativeLayout settingLayout; //设置布局

    ImageView messageRedPoint; //消息中心红点
    ImageView settingRedPoint; //设置红点
    ImageView logoutShadowView; //退出阴影
    Button logoutButton; //退出登录按钮


    /**
     * Created once by initCallback and passed to every UserInfoTask, so each fetch updates the
     * same views.
     */
    ActionCallBack actionCallback;
    /**
     * The fetch in progress; every path that starts a new fetch cancels this one first, and
     * onDestroy cancels it too.
     */
    UserInfoTask userInfoRequest;

    /**
     * Starts true so the first resumed onPageShow fetches; cleared on each fetch and each result,
     * and set again before the profile editor opens so that returning refetches.
     */
    private boolean needsRefresh = true;

    /**
     * Set by onPageShow when the page is shown before it is resumed; initData consumes it and
     * fetches then.
     */
    private boolean needsReload = false;

    private Observer accountObserver; //账号观察

    /**
     * Created in initFragment; the callback uses it for the avatar, so initFragment must run
     * before any result arrives.
     */
    private ImageLoader mImageLoader;

    /**
     * Does nothing if the callback already exists; both initFragment and onPageShow call it.
     */
    private void initCallback() {
        if (actionCallback == null) {
            actionCallback = new ActionCallBack() {
                @Override
                public void onActionResult(int status, Object data) {
                    // This is cleared for every status, including failures, so a failed load is
                    // not retried on the next onPageShow unless something sets needsRefresh again.
                    needsRefresh = false;
                    hideEmptyLayout();
                    // Status 1 means the profile loaded; any other status only hides the loading
                    // view and keeps the previous text.
                    if (status == 1) {
                        UserInfo userInfo = (UserInfo) data;
                        // Uses the user name when the nickname is null or empty; for example,
                        // nickname "" and user name "u123" shows "u123".
                        nickNameView.setText(TextUtils.isEmpty(userInfo.getNikeName()) ? userInfo.getUserName() : userInfo.getNikeName());
                        accountView.setText(new StringBuffer("").append(userInfo.getUserName()));
                        giftNumView.setText(new StringBuffer("礼包"));
                        voucherNumView.setText(new StringBuffer("代金券"));
                        exclusiveGoldNumView.setText(new StringBuffer("专属币"));
                        xGoldNumView.setText(new StringBuffer(UserSession.getNowTimeInfo().getPfmCoinName()));
                        // For "0" the ternary appends the int 0 and otherwise the string itself,
                        // so the view shows the same digits either way, for example "0" or "12".
                        giftNumNewView.setText(new StringBuffer().append("0".equals(userInfo.getGiftNum()) ? 0 :
                                userInfo.getGiftNum()));
                        voucherNumNewView.setText(new StringBuffer().append("0".equals(userInfo.getVoucherNum()) ? 0
                                : userInfo.getVoucherNum()));
                        // Both branches show the same number, so 0 shows as 0 and 35 as 35.
                        exclusiveGoldNumNewView.setText(new StringBuffer().append(userInfo.getZSB().getZSBNum() == 0 ? 0
                                : userInfo.getZSB().getZSBNum()));
                        xGoldNumNewView.setText(new StringBuffer().append(userInfo.getPTB().getPTBNum() == 0 ? 0
                                : userInfo.getPTB().getPTBNum()));
                        // The message red dot follows bannedStatus: "0" hides it, "1" shows it,
                        // and any other value leaves its visibility as it was.
                        if ("0".equals(userInfo.getBannedStatus())) {
                            messageRedPoint.setVisibility(View.GONE);
                        } else if ("1".equals(userInfo.getBannedStatus())) {
                            messageRedPoint.setVisibility(View.VISIBLE);
                        }
                        if (userInfo.getAvatarPicture() != null && (userInfo.getAvatarPicture().startsWith("http://") || userInfo.getAvatarPicture().startsWith("https://"))) {
                            mImageLoader.loadImage(userInfo.getAvatarPicture(), avatarView, true);
                        }
                    }
                }
            };
        }
    }

    /**
     * Called once from initListener; the observer is kept in a field so onDestroy can remove it.
     */
    private void registerObserver() {
        accountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                // Only the String "success" triggers a reload; any other argument is ignored.
                if (arg instanceof String) {
                    if ("success".equals(arg)) {
                        reloadUserInfo();
                    }
                }
            }
        };
        TrackerHelper.getInstance().addObserver(accountObserver);
    }

    /**
     * Runs only after some fetch has already created userInfoRequest, so a "success" notice that
     * arrives before the first fetch does nothing. It then cancels that fetch, shows loading and
     * starts a new task with the shared callback.
     */
    private void reloadUserInfo() {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            showLoading();
            userInfoRequest = new UserInfoTask(getContext());
            if (actionCallback != null) {
                userInfoRequest.request(null, actionCallback);
            }
        }
    }

    //初始化数据
    private void initData() {
        // On a normal first creation needsReload is false, so nothing happens here and onPageShow
        // does the first fetch.
        if (needsReload) {
            needsReload = false;
            if (userInfoRequest != null) {
                userInfoRequest.cancel();
            }
            showLoading();
            userInfoRequest = new UserInfoTask(getContext());
            userInfoRequest.request(null, actionCallback);
        }
    }

    //初始化监听器
    private void initListener() {
        // Each clickable view is handled by onClick, so initView must have bound these fields
        // first.
        headLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
        exclusiveGoldLayout.setOnClickListener(this);
        xGoldLayout.setOnClickListener(this);
        tradingCenterLayout.setOnClickListener(this);
        messageCenterLayout.setOnClickListener(this);
        serviceCenterLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        copyAccountView.setOnClickListener(this);
        registerObserver(); //注册观察者
        // The int is passed straight to setVisibility, so the manager must send View.VISIBLE,
        // View.INVISIBLE or View.GONE. onDestroy clears this callback.
        FloatCallbackManager.getInstance().setPointVisibilityCallBack(new PointVisibilityCallBack() {
            @Override
            public void onShow(int pointVisibility) {
                settingRedPoint.setVisibility(pointVisibility);
            }
        });
    }

    //初始化view
    private void initView() {
        // Views are found by resource name inside mContentView, so these names must exist in both
        // the portrait and the landscape layouts chosen by getContentView.
        headLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_head_body");
        avatarView = (CircleImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_iv_head");
        nickNameView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_nick_name");
        accountView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_account");

        giftLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_llay_item_gift");
        voucherLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_llay_item_voucher");
        exclusiveGoldLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_llay_item_exclusive_gold");
        xGoldLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_llay_item_x_gold");
        giftNumView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_gift_num");
        voucherNumView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_voucher_num");
        exclusiveGoldNumView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_exclusive_gold_num");
        xGoldNumView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_x_gold_num");
        giftNumNewView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_gift_num_new");
        voucherNumNewView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_voucher_num_new");
        exclusiveGoldNumNewView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_exclusive_gold_num_new");
        xGoldNumNewView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_tv_x_gold_num_new");
        // The count views are forced visible whatever the layout declares.
        giftNumNewView.setVisibility(View.VISIBLE);
        voucherNumNewView.setVisibility(View.VISIBLE);
        exclusiveGoldNumNewView.setVisibility(View.VISIBLE);
        xGoldNumNewView.setVisibility(View.VISIBLE);
        tradingCenterLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_item_trading_center");
        messageCenterLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_item_message_center");
        serviceCenterLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_item_service_center");
        settingLayout = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_rlay_item_setting");
        messageRedPoint = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_listitem_right_redpoint_xxzx");
        settingRedPoint = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_listitem_right_redpoint_sz");
        logoutButton = (Button) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_btn_logout");
        logoutShadowView = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                "mixsdk_btn_logout_shadow");
        copyAccountView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_copy_account");
        setTitleText("个人中心");

        // The logout button and its shadow are shown only when account switching is on.
        if (!BaseConfig.IS_SWITCH_ACCOUNT) {
            logoutButton.setVisibility(View.GONE);
            logoutShadowView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the start time set by onPageShow, then onPageHide replaces it with the elapsed
     * milliseconds.
     */
    private long onLineTimes = 0;

    @Override
    public void onPageShow() {
        // Recorded on every show, even when no fetch is started.
        onLineTimes = System.currentTimeMillis();
        if (needsRefresh && resumed) {
            needsRefresh = false;
            if (userInfoRequest != null) {
                userInfoRequest.cancel();
            }
            showLoading();
            initCallback();
            // When the fragment has no context, the registered Float$TransPluginActivity is used
            // to build the task.
            userInfoRequest = new UserInfoTask(getContext() == null
                    ? ActivityStack.getInstance().getActivity(Float$TransPluginActivity.class.getName()) : getContext());
            userInfoRequest.request(null, actionCallback);
        } else if (!resumed) {
            needsReload = true;
        }
    }

    @Override
    public void onPageHide() {
        // Only a resumed page reports time online.
        if (resumed) {
            onLineTimes = System.currentTimeMillis() - onLineTimes;
            // The elapsed time must be above the inherited timeout and below 500000000 ms. It is
            // reported as event "4" in whole seconds, so 95400 ms sends "95". A hide without a
            // prior show subtracts 0 or an old duration from the clock, and the upper bound
            // rejects that result.
            if (onLineTimes < 500000000L && onLineTimes > timeout) {
                if (getContext() != null) {
                    StatisticsManager.getInstance().report(getContext(), "4", String.valueOf(onLineTimes / 1000));
                }
            }
        }
    }

    @Override
    public View getContentView() {
        // The layout variant follows BaseConfig.SCREEN_ORIENTATION, and landscape gets its own
        // layout.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_center_land");
        }
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_center");
    }

    @Override
    public void initFragment() {
        // Created before the views and the callback, because the callback loads avatars through
        // it.
        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        // The order matters: views before listeners, and the callback before initData, which
        // passes it to the request.
        initView();
        initListener();
        initCallback();
        initData();
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares the tapped id with each bound view's id in turn, and the first match
        // wins. Each branch casts the host activity to Float$TransPluginActivity to push child
        // fragments.
        int viewId = view.getId();
        if (headLayout.getId() == viewId) { //点击个人头部
            // Setting this before opening the editor makes the next onPageShow refetch, so any
            // edits appear.
            needsRefresh = true;
            PersonalInfoEditFragment personalInfoEditFragment = new PersonalInfoEditFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(personalInfoEditFragment);
        } else if (voucherLayout.getId() == viewId) { //点击代金券
            VoucherFragment voucherFragment = new VoucherFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(voucherFragment);
        } else if (exclusiveGoldLayout.getId() == viewId) { //专属币
            ExclusiveGoldFragment exclusiveGoldFragment = new ExclusiveGoldFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(exclusiveGoldFragment);
        } else if (xGoldLayout.getId() == viewId) { //平台币
            //需要跳充值页面
            DialogManager.getInstance().prepareRecharge(getActivity(), new ActionCallBack() {
                @Override
                public void onActionResult(int resultStatus, Object data) {
                    // The recharge dialog is dismissed for every result, before the status is
                    // checked.
                    DialogManager.getInstance().dismissDialog();
                    if (resultStatus == 1) {
                        // This needs a logged-in user, because requireNonNull throws if no user
                        // info is stored. The game's pid (BaseConfig.PID) is sent as pid.
                        String loadUrl = InterfacePrefs.getInstance().getString("PAY")
                                + "?username=" + Objects.requireNonNull(UserSession.getUserInfo()).getUserName() + "&pid=" + BaseConfig.PID;
                        // The title is the platform coin name followed by 充值. When that name is
                        // empty, the URL itself becomes the title.
                        String title = TextUtils.isEmpty(UserSession.getNowTimeInfo().getPfmCoinName())
                                ? loadUrl : UserSession.getNowTimeInfo().getPfmCoinName() + "充值";
                        WebViewFragment webViewFragment = new WebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_TITLE", title);
                        bundle.putString("KEY_URL", loadUrl);
                        // The web page opens without the close-all control.
                        bundle.putBoolean("KEY_SHOW_CLOSE_ALL", false);
                        webViewFragment.setArguments(bundle);
                        ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(webViewFragment);
                    }
                }
            });
        } else if (tradingCenterLayout.getId() == viewId) { //交易中心
            TradingCenterFragment tradingCenterFragment = new TradingCenterFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(tradingCenterFragment);
        } else if (logoutButton.getId() == viewId) {
            // The logout flow is left to the dialog.
            DialogManager.getInstance().showLogoutDialog(getContext());
        } else if (copyAccountView.getId() == viewId) {
            try {
                // Removes any "账号：" prefix, so a label of "账号：abc" copies "abc".
                String tipString = accountView.getText().toString().replace("账号：", "");
                tipString = tipString.replace("账号：", "");
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); //获取系统剪贴板
                ClipData clipData = ClipData.newPlainText("Label", tipString);//创建普通字符型ClipData
                // The success toast appears only when the clipboard service was obtained.
                if (cmb != null) {//将ClipData内容放到系统剪贴板里
                    cmb.setPrimaryClip(clipData);
                    ToastUtils.show("(MixSDK)账号复制成功！");
                }
            } catch (Exception e) {
                // Any exception, such as a missing context, is only logged and no toast appears.
                e.printStackTrace();
            }
        } else if (giftLayout.getId() == viewId) { //礼包中心
            GiftFragment giftFragment = new GiftFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(giftFragment);
        } else if (messageCenterLayout.getId() == viewId) { //消息中心
            // Event "3" is reported each time the message center is opened.
            EventReporter.getInstance().reportEvent(getContext(), "3", null);
            //点击消息中心，小红点消失
            for (FloatItemInfo floatItemInfo : UserSession.getFloatInfo().getFloatBallAnother()) {
                if ("5".equals(floatItemInfo.getModuleType())) {
                    floatItemInfo.setDotTag("0");
                }
            }
            UserInfo userInfo = UserSession.getUserInfo();
            if (userInfo != null) {
                // The stored user gets bannedStatus "0", the same field the callback uses to
                // decide the message red dot.
                userInfo.setBannedStatus("0");
                UserSession.setUserInfo(userInfo);
            }
            messageRedPoint.setVisibility(View.GONE);

            MessageFragment messageFragment = new MessageFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(messageFragment);
        } else if (serviceCenterLayout.getId() == viewId) { //客服中心
            // The service center opens only when the activity reports that main item page "6" was
            // selected.
            if (((Float$TransPluginActivity) getActivity()).selectMainItemPage("6")) {
                ServiceCenterManager.getInstance().showServiceCenter(getActivity());
            }
        } else if (settingLayout.getId() == viewId) { //设置
            SettingFragment settingFragment = new SettingFragment();
            ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(settingFragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late result from updating views of a destroyed fragment.
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        // The observer is removed only when TrackerHelper has at least one observer registered.
        if (TrackerHelper.getInstance().countObservers() > 0) {
            TrackerHelper.getInstance().deleteObserver(accountObserver);
        }
        FloatCallbackManager.getInstance().setPointVisibilityCallBack(null);//去除红点监听器
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible, each bound text view and the logout button is redrawn.
        // The null checks cover calls that arrive before initView has bound the fields.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (nickNameView != null) {
                nickNameView.invalidate();
            }
            if (accountView != null) {
                accountView.invalidate();
            }
            if (giftNumView != null) {
                giftNumView.invalidate();
            }
            if (voucherNumView != null) {
                voucherNumView.invalidate();
            }
            if (exclusiveGoldNumView != null) {
                exclusiveGoldNumView.invalidate();
            }
            if (xGoldNumView != null) {
                xGoldNumView.invalidate();
            }
            if (giftNumNewView != null) {
                giftNumNewView.invalidate();
            }
            if (voucherNumNewView != null) {
                voucherNumNewView.invalidate();
            }
            if (exclusiveGoldNumNewView != null) {
                exclusiveGoldNumNewView.invalidate();
            }
            if (xGoldNumNewView != null) {
                xGoldNumNewView.invalidate();
            }
            if (copyAccountView != null) {
                copyAccountView.invalidate();
            }

            if (logoutButton != null) {
                logoutButton.invalidate();
            }
        }
    }
}
