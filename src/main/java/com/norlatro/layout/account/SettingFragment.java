/*
 * Builds the settings page from a layout found by name and sets its title. It wires two clicks
 * through the host Float$TransPluginActivity: back returns to the previous child fragment, and the
 * account row pushes a new AccountSettingFragment. Both casts need that host, since any other
 * activity type fails the cast at click time.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;

/**
 * 设置：账号设置（修改密码、绑定手机、实名认证、更多安全）
 */
public class SettingFragment extends BaseLazyLoadFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_setting");
        initBaseView();
        setTitleText("设置");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        // Every click creates a fresh AccountSettingFragment; no instance is reused.
        View accountSetting = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_setting_account");
        accountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(new AccountSettingFragment());
            }
        });
        return mContentView;
    }
}
