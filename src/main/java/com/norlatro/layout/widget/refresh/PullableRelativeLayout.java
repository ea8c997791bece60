/*
 * Wraps a Pullable first child and switches among three views: that child, a no-data view and an
 * error view, both inflated by resource name through ReflectResource. Setup waits until the first
 * onLayout, which builds and adds both extra views hidden. The show methods rely on fields set
 * during that setup. setNoDataViewData and setErrorViewData only store an image name and message,
 * which the next matching show call applies. Pull checks go to the child while it is visible;
 * otherwise pull down is allowed and pull up is refused.
 */
package com.norlatro.layout.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.ScreenUtils;

/**
 * 可下拉刷新的RelativeLayout
 */
public class PullableRelativeLayout extends RelativeLayout implements Pullable {
    /**
     * Set in initView and used for resource lookups and dip-to-pixel conversion.
     */
    private Context mContext;
    private Pullable mDataView;
    //无数据View
    private View mNoDataView;
    //错误View
    private View mErrView;
    //图片名称
    private String mImgName;
    private String mErrorImgName;
    //提示消息
    private String mHintMsg;
    private String mErrorHintMsg;
    //无数据View 控件
    private ImageView mIvNoData;
    private TextView mTvNoData;
    //错误view控件
    private ImageView mIvError;
    private TextView mTvError;


    /**
     * Makes initView run only on the first onLayout.
     */
    private boolean isLayout = false;

    public PullableRelativeLayout(Context context) {
        super(MixSDK.getViewContext(context));
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context mContext) {
        try {
            // A first child that does not implement Pullable throws ClassCastException here, which
            // is rethrown as IllegalArgumentException with a message.
            mDataView = (Pullable) getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(
                    "The child control (mDataView) of PullableRelativeLayout must inherit from Pullable!!!");
        }

        this.mContext=mContext;


        // The layout and its image and text widgets are found by name, so these names must exist
        // in the loaded resources.
        mNoDataView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_view_no_data");
        mIvNoData = (ImageView) ReflectResource.getInstance(mContext).getWidgetView( mNoDataView, "mixsdk_iv_nodata");
        mTvNoData = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mNoDataView,"mixsdk_tv_nodata");


        mErrView = ReflectResource.getInstance(mContext).getLayoutView( "mixsdk_view_err_data");
        mIvError = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mErrView,"mixsdk_iv_error_logo");
        mTvError = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mErrView,"mixsdk_tv_error_hint");

        // Each extra view gets its own params object, because a view keeps the instance it is
        // added with.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Both views are added after the data child and fill the parent, so they draw over it. The
        // error view is added last and is on top.
        this

                .addView(mNoDataView, params);
        this

                .addView(mErrView, params1);

        ((View) mDataView).setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mErrView.setVisibility(View.GONE);
    }



    /**
     * Casts to LinearLayout.LayoutParams, so the image's parent in the inflated layout must be a
     * LinearLayout. It sets 110 dp wide by 105 dp high, converted to pixels.
     */
    private void setLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height= ScreenUtils.dip2px(mContext,105.0F);
        layoutParams.width= ScreenUtils.dip2px(mContext,110.0F);
        imageView.setLayoutParams(layoutParams);
    }


    @Override
    public boolean canPullDown() {
        // While the no-data or error view is showing, the user can still pull down to refresh but
        // cannot pull up.
        return ((View) mDataView).getVisibility() == View.VISIBLE ? mDataView
                .canPullDown() : true;
    }

    @Override
    public boolean canPullUp() {
        return ((View) mDataView).getVisibility() == View.VISIBLE ? mDataView
                .canPullUp() : false;
    }

    public ImageView getErrorImageView(){return mIvError;}

    public ImageView getNoDataImageView(){return mIvNoData;}

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // The flag is set before initView runs, so a later layout pass does not add the views a
        // second time.
        if(!isLayout) {
            isLayout = true;
            initView(getContext());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Only stored here. The values take effect on the next showErrDataView call.
     */
    public void setErrorViewData(String imgName, String hintMsg){
        mErrorImgName = imgName;
        mErrorHintMsg = hintMsg;
    }

    /**
     * Only stored here. The values take effect on the next showNoDataView call.
     */
    public void setNoDataViewData(String imgName, String hintMsg){
        mImgName = imgName;
        mHintMsg = hintMsg;
    }

    public void showDataView() {
        ((View) mDataView).setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mErrView.setVisibility(View.GONE);
    }

    public void showErrDataView() {
        showErrDataView(false);
    }


    public void showErrDataView(boolean isSetLayoutParams) {

        // The fixed image size applies only when asked and only when BaseConfig reports landscape.
        // Otherwise the inflated size is kept.
        if (isSetLayoutParams && BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ) {
            setLayoutParams(mIvError);
        }
        ((View) mDataView).setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        // The image is replaced only when the name is non-empty and starts with "mixsdk".
        // Otherwise the layout's own image stays. A null message falls back to a built-in default.
        if (!TextUtils.isEmpty(mErrorImgName) && mErrorImgName.startsWith("mixsdk")) {
            mIvError.setImageResource(ReflectResource.getInstance(mContext).getDrawableId(mErrorImgName));
        }
        mTvError.setText(mErrorHintMsg != null ? mErrorHintMsg : "获取数据失败");
        mErrView.setVisibility(View.VISIBLE);
    }

    public void showNoDataView() {
        showNoDataView(false);
    }
    public void showNoDataView(boolean isSetLayoutParams) {

        if (isSetLayoutParams && BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ) {
            setLayoutParams(mIvNoData);
        }

        ((View) mDataView).setVisibility(View.GONE);
        // Same rules as the error view: only a non-empty name starting with "mixsdk" swaps the
        // image, and a null message uses the default text.
        if (!TextUtils.isEmpty(mImgName) && mImgName.startsWith("mixsdk")) {
            mIvNoData.setImageResource(ReflectResource.getInstance(mContext).getDrawableId(mImgName));
        }
        mTvNoData.setText(mHintMsg != null ? mHintMsg : "暂无数据");
        mNoDataView.setVisibility(View.VISIBLE);
        mErrView.setVisibility(View.GONE);
    }


}
