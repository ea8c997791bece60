/*
 * Runs inside BaseFragment: getContentView supplies the layout, and initFragment loads the image
 * from the "qr_code_url" argument into the ImageView through the shared ImageLoader. An arguments
 * Bundle is required. The back action appears only when requested.
 */
package com.norlatro.layout.feedback;

import android.view.View;
import android.widget.ImageView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment;

/**
 * 扫码客服：显示客服二维码图片（参数 qr_code_url）；is_show_close_btn 为 true 时（从其他页面打开）有返回键
 */
public class QrServiceFragment extends BaseFragment {

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_qr_service");
    }

    @Override
    public void initFragment() {
        ImageView qrImage = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_iv_service_qr");
        setTitleText("客服中心");
        // A drawable looked up by name is passed to the loader along with the URL.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(getArguments().getString("qr_code_url"), qrImage, true,
                ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"), 1);
        // The key defaults to false, so no back listener is set unless the opener asks for one.
        if (getArguments().getBoolean("is_show_close_btn", false)) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }
    }
}
