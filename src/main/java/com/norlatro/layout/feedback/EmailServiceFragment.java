/*
 * Runs inside BaseFragment: getContentView supplies the layout and initFragment fills it. The show
 * and hide hooks do nothing. Everything comes from the fragment arguments, so the fragment must be
 * created with an arguments Bundle. The copy button and the optional back action are the only
 * interactions.
 */
package com.norlatro.layout.feedback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;

/**
 * 邮箱客服：显示客服邮箱（参数 email），可复制；is_show_close_btn 为 true 时（从其他页面打开）有返回键
 */
public class EmailServiceFragment extends BaseFragment {

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_email_service");
    }

    @Override
    public void initFragment() {
        // Final so that the copy listener can capture it. A missing "email" key yields null.
        final String email = getArguments().getString("email");
        TextView emailText = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_service_email");
        TextView copyButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_copy_email");
        setTitleText("客服中心");
        emailText.setText(email);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // When no clipboard service is available, the tap neither copies nor shows a
                // toast.
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", email));
                    ToastUtils.show("(MixSDK)客服邮箱复制成功！");
                }
            }
        });
        // When the key is absent it defaults to false, and no back listener is installed.
        if (getArguments().getBoolean("is_show_close_btn", false)) {
            // The cast requires the hosting activity to be a Float$TransPluginActivity.
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }
    }
}
