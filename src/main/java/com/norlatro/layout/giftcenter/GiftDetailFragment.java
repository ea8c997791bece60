/*
 * The giftId argument drives two requests: GIFT_DETAIL fills the screen and stores the result in
 * giftInfo, and the claim uses the same id. The single button changes meaning with giftInfo: it
 * copies a received code, reports an exhausted gift, or runs verifyAndClaim. verifyAndClaim checks
 * the bound phone, then calls claimGift. A successful claim notifies callback, shows the key
 * dialog, and reloads the detail once that dialog is closed, so the button turns into a copy
 * button. Each of the three tasks is kept in a field so that a repeat call and onDetach can cancel
 * it.
 */
package com.norlatro.layout.giftcenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.account.BindPhoneFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.giftcenter.GetGiftBean;
import com.norlatro.layout.bean.giftcenter.GiftCenterBean;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.request.ServerTask;
import com.norlatro.layout.task.UserInfoTask;
import com.norlatro.layout.task.gift.GiftClaimTask;
import com.norlatro.layout.util.observer.TrackerHelper;
import com.norlatro.layout.widget.EmptyLayout;

import java.util.Locale;

/**
 * 功能: 礼包详情（参数 giftId），接口 GIFT_DETAIL（gift_id）→ GiftCenterBean.GiftInfo。
 * 未领取且有剩余时可领取（与礼包中心相同：先确认已绑定手机），领取成功后回调 1，调用方据此刷新列表；
 * 已领取时显示礼包码，点按钮复制。
 */
public class GiftDetailFragment extends BaseLazyLoadFragment {

    /**
     * Read from the arguments in onCreateView. It is used for both the detail and the claim
     * requests.
     */
    private String giftId;
    private ActionCallBack callback;
    /**
     * Stays null until the first detail response arrives. onReceiveClick ignores taps until then.
     */
    private GiftCenterBean.GiftInfo giftInfo;

    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    private TextView percentText;
    private TextView keyText;
    private TextView receiveButton;

    private ServerTask detailRequest;
    private UserInfoTask userInfoTask;
    private GiftClaimTask giftClaimTask;

    /**
     * 领取结果的回调：领取成功时为 1
     */
    public void setCallback(ActionCallBack callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_gift_detail");
        // Runs only after mContentView has been assigned above.
        initBaseView();
        titleText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_title");
        contentText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_content");
        timeText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_time");
        percentText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_percent");
        keyText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_key");
        receiveButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_gift_detail_receive");
        giftId = getArguments().getString("giftId");
        setTitleText("礼包详情");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReceiveClick();
            }
        });
        // Retry simply reruns loadDetail, which shows the loading state again.
        if (mEmptyLayout != null) {
            mEmptyLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
                @Override
                public void onRetry() {
                    loadDetail();
                }
            });
        }
        loadDetail();
        return mContentView;
    }

    private void loadDetail() {
        // Cancels any earlier detail request before starting a new one, so only one is held.
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        showLoading();
        detailRequest = new ServerTask(getContext());
        detailRequest.send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Any result other than code 1 with data, whether a network failure or a refusal
                // from the server, shows the network error view.
                if (code == 1 && data != null) {
                    hideEmptyLayout();
                    showGift((GiftCenterBean.GiftInfo) data);
                } else {
                    showNetError();
                }
            }
        }, "GIFT_DETAIL", new TypeToken<ResultWrapper<GiftCenterBean.GiftInfo>>() {
        }.getType(), "gift_id", giftId);
    }

    private void showGift(GiftCenterBean.GiftInfo info) {
        giftInfo = info;
        titleText.setText(info.getGiftName());
        contentText.setText(info.getGiftContent());
        timeText.setText(String.format("截至：%s", info.getGiftEndTime()));
        // Both counts arrive as strings. A value that is not numeric throws NumberFormatException
        // here.
        int total = Integer.parseInt(info.getGiftTotal());
        int surplus = Integer.parseInt(info.getGiftNumber());
        // Integer maths truncates. With total 200 and surplus 37, 3700 / 200 = 18, so "剩余：18%" is
        // shown; "%%" prints the percent sign. A total of 0 shows 0% instead of dividing by zero.
        percentText.setText(String.format(Locale.getDefault(), "剩余：%d%%", total > 0 ? 100 * surplus / total : 0));
        // Being received takes priority over the remaining count, so a received gift shows its
        // code even when none are left.
        if (info.isReceiveGift()) {
            keyText.setVisibility(View.VISIBLE);
            keyText.setText(String.format("礼包码：%s", info.getGiftKey()));
            receiveButton.setText("复制礼包码");
        } else if (surplus == 0) {
            keyText.setVisibility(View.GONE);
            receiveButton.setText("已领完");
        } else {
            keyText.setVisibility(View.GONE);
            receiveButton.setText("领  取");
        }
    }

    private void onReceiveClick() {
        if (giftInfo == null) {
            return;
        }
        // Copies only when the gift was received and the key is non-empty. Otherwise the tap
        // silently does nothing.
        if (giftInfo.isReceiveGift()) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null && !TextUtils.isEmpty(giftInfo.getGiftKey())) {
                cmb.setPrimaryClip(ClipData.newPlainText("Label", giftInfo.getGiftKey()));
                ToastUtils.show("(MixSDK)礼包码复制成功！");
            }
        } else if (Integer.parseInt(giftInfo.getGiftNumber()) == 0) {
            ToastUtils.show("(MixSDK)礼包已经领完了");
        } else {
            verifyAndClaim();
        }
    }

    /**
     * 已绑定手机时直接领取，否则（或查询失败时）先打开绑定手机页，绑定页返回后领取
     */
    private void verifyAndClaim() {
        // Cancels any earlier user-info request so that only one check runs.
        if (userInfoTask != null) {
            userInfoTask.cancel();
        }
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        userInfoTask = new UserInfoTask(getContext());
        userInfoTask.request(null, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                // Because of short-circuit evaluation, the cast to UserInfo only happens when code
                // is 1. A failed lookup and a missing phone both lead to the bind page.
                if (code == 1 && !TextUtils.isEmpty(((UserInfo) data).getBindingPhone())) {
                    claimGift();
                } else {
                    BindPhoneFragment fragment = new BindPhoneFragment();
                    fragment.setCallback(new ActionCallBack() {
                        @Override
                        public void onActionResult(int code, Object data) {
                            // Claims on any callback from the bind page, whatever code it reports.
                            claimGift();
                        }
                    });
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(fragment);
                }
            }
        });
    }

    private void claimGift() {
        // Cancels any earlier claim request before sending a new one.
        if (giftClaimTask != null) {
            giftClaimTask.cancel();
        }
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        giftClaimTask = new GiftClaimTask(getContext());
        giftClaimTask.requestClaimGift(giftId, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                if (code == 1) {
                    GetGiftBean result = (GetGiftBean) data;
                    // Only the success outcome is tracked. Failed claims are not tracked.
                    TrackerHelper.getInstance().trackGiftClaim("success");
                    // The optional callback gets code 1 and the GetGiftBean from the claim, before
                    // the key dialog opens.
                    if (callback != null) {
                        callback.onActionResult(1, result);
                    }
                    DialogManager.getInstance().showGiftKeyDialog(getContext(), result.getGiftKey(), result.getGiftMethod(), new ActionCallBack() {
                        @Override
                        public void onActionResult(int code, Object data) {
                            // Reloading after the dialog closes refreshes giftInfo, so the button
                            // now copies the code.
                            loadDetail();
                        }
                    });
                } else if (data instanceof String) {
                    ToastUtils.show(data);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Cancels and clears all three requests when the fragment detaches.
        super.onDetach();
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
        if (userInfoTask != null) {
            userInfoTask.cancel();
            userInfoTask = null;
        }
        if (giftClaimTask != null) {
            giftClaimTask.cancel();
            giftClaimTask = null;
        }
    }
}
