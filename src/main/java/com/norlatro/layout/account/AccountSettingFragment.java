/*
 * Builds the account settings screen: it inflates a landscape or portrait layout according to the
 * configured orientation, shows the session's bound phone number masked, and makes four rows open
 * child screens through the hosting activity. The hosting activity must be a
 * Float$TransPluginActivity, because the back button and every row cast getActivity() to that
 * type. The bind-phone row passes a callback to the child screen, which writes the new number back
 * into this screen's phone text. onCreateView must assign mContentView before initView runs,
 * because every widget lookup searches that view by resource name.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.FormValidator;
import com.ylwl.fixpatch.AntilazyLoad;

/**
 * 账号设置界面
 */
public class AccountSettingFragment extends BaseLazyLoadFragment {

    public AccountSettingFragment() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Looks up each row by its resource name in mContentView and attaches its click handler. Every
     * row builds a new child fragment on each click, so no child state survives between visits.
     */
    public void initView() {
        LinearLayout updatePwLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_update_password");
        LinearLayout bindPhoneLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_bing_phone");
        LinearLayout certificationLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_certification");
        LinearLayout safetyMoreLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_safety_more");
        final TextView phoneNumText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_phone_num");
        // When there is no session user or the bound phone is empty, the phone text keeps whatever
        // the layout defines.
        if (UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().getBindingPhone())) {
            phoneNumText.setText(FormValidator.maskPhoneNumber(UserSession.getUserInfo().getBindingPhone()));
        }

        setTitleText("账号设置");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity)getActivity()).goChildFragmentBack();
            }
        });

        updatePwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordFragment fragment = new UpdatePasswordFragment();
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);

            }
        });

        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneFragment fragment = new BindPhoneFragment();
                // The child reports success as (1, newPhone). obj is cast straight to String and
                // masked, so the text follows the new number without re-reading the session.
                fragment.setCallback(new ActionCallBack() {
                    @Override
                    public void onActionResult(int result, Object obj) {
                        String phoneNumber = (String) obj;
                        phoneNumText.setText(FormValidator.maskPhoneNumber(phoneNumber));
                    }
                });
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);
            }
        });

        certificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameFragment fragment = new RealNameFragment();
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);
            }
        });
        safetyMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafetyMoreFragment fragment = new SafetyMoreFragment();
                ((Float$TransPluginActivity)getActivity()).goChildFragmentForword(fragment);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only SCREEN_LAND selects the landscape layout; any other orientation value gets the
        // portrait one.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_account_setting_land");
        } else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_account_setting");
        }
        // Both calls below read mContentView, so it must be assigned above first.
        initBaseView();
        initView();
        return mContentView;
    }
}
