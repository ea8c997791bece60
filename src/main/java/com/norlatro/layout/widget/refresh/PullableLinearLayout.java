/*
 * A pull-to-refresh container that shows one of three states below a top view: the data view, a
 * no-data view or an error view. At the first layout pass it takes child 0 as the top view and
 * child 1 as the data view, which must be Pullable, then adds the no-data and error views, built
 * from named layouts through ReflectResource, as extra full-size children. Pull checks go to the
 * data view while it is visible; the show and hide methods switch visibility among the three
 * states and never change the top view.
 */
package com.norlatro.layout.widget.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.ScreenUtils;

public class PullableLinearLayout extends LinearLayout implements Pullable {
    /**
     * Guards onLayout so the children are read and the extra views added only once.
     */
    private boolean isLayout = false;
    private View mNoDataView;
    private View mErrView;
    private ImageView mIvNoData;
    private TextView mTvNoData;
    private ImageView mIvError;
    private TextView mTvError;
    private String mImgName;
    private String mHintMsg;
    private String mErrorImgName;
    private String mErrorHintMsg;
    private Pullable mDataView;
    private Context mContext;
    private View mTopDataView;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullableLinearLayout(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public PullableLinearLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(MixSDK.getViewContext(context), attrs, defStyle);
    }

    public PullableLinearLayout(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
    }

    public PullableLinearLayout(Context context) {
        super(MixSDK.getViewContext(context));
    }

    @Override
    public boolean canPullDown() {
        // While the data view is hidden, pull-down is always allowed and pull-up never is, so a
        // refresh can be pulled from the no-data or error state but loading more cannot.
        if (((View) mDataView).getVisibility() ==  View.VISIBLE) {
            return mDataView.canPullDown();
        } else {
            return true;
        }
    }

    @Override
    public boolean canPullUp() {

        if (((View) mDataView).getVisibility() == View.VISIBLE) {
            return mDataView.canPullUp();
        } else {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        if (!isLayout) {
            mTopDataView = getChildAt(0);
            // A child 1 that is not Pullable fails the cast and is reported as an
            // IllegalArgumentException.
            try {
                mDataView = (Pullable) getChildAt(1);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "The child control (mDataView) of PullableLinearLayout must inherit from Pullable!!!");
            }
            isLayout = true;
            // The show and hide methods use the views built here, so they need this first layout
            // pass to have happened.
            initView(getContext());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initView(Context context) {
        mContext = context;
        mNoDataView = ReflectResource.getInstance(context).getLayoutView(
                "mixsdk_view_no_data");
        mErrView = ReflectResource.getInstance(context).getLayoutView(
                "mixsdk_view_err_data");
        mIvNoData = (ImageView) ReflectResource.getInstance(context)
                .getWidgetView(mNoDataView, "mixsdk_iv_nodata");
        mTvNoData = (TextView) ReflectResource.getInstance(context)
                .getWidgetView(mNoDataView, "mixsdk_tv_nodata");

        mErrView = ReflectResource.getInstance(context).getLayoutView(
                "mixsdk_view_err_data");

        mIvError = (ImageView) ReflectResource.getInstance(context)
                .getWidgetView(mErrView, "mixsdk_iv_error_logo");
        mTvError = (TextView) ReflectResource.getInstance(context)
                .getWidgetView(mErrView, "mixsdk_tv_error_hint");
        // Both state views fill the layout; they start hidden while the top and data views are
        // made visible.
        LinearLayout.LayoutParams noDataParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams noDataParams2 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mNoDataView, noDataParams);
        addView(mErrView, noDataParams2);
        mTopDataView.setVisibility(VISIBLE);
        ((View) mDataView).setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }

    /**
     * Values are only stored; they take effect at the next showErrDataView call.
     */
    public void setErrorViewData(String imgName, String hintStr) {
        mErrorImgName = imgName;
        mErrorHintMsg = hintStr;
    }

    /**
     * Values are only stored; they take effect at the next showNoDataView call.
     */
    public void setNoDataViewData(String imgName, String hintStr) {
        mImgName = imgName;
        mHintMsg = hintStr;
    }

    public void showNoDataView() {
        showNoDataView(false);
    }
    /**
     * With isSetLayoutParams true on a landscape screen, the image is resized through
     * setLayoutParams first.
     */
    public void showNoDataView(boolean isSetLayoutParams) {
        if(isSetLayoutParams){
            if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
                setLayoutParams(mIvNoData);
            }
        }

        ((View) mDataView).setVisibility(GONE);
        // The image is set only for a non-empty name with the mixsdk prefix; otherwise the image
        // already shown stays.
        if (!TextUtils.isEmpty(mImgName) && mImgName.startsWith("mixsdk")) {
            mIvNoData.setImageResource(ReflectResource.getInstance(mContext)
                    .getDrawableId(mImgName));
        }
        // A null hint falls back to a fixed default text; an empty string is shown as it is.
        mTvNoData.setText(mHintMsg != null ? mHintMsg : "暂无数据");
        mNoDataView.setVisibility(VISIBLE);

        mErrView.setVisibility(GONE);
    }

    public View getTopDataView(){
        return mTopDataView;
    }
    public void showErrDataView() {
        showErrDataView(false);
    }

    public void showErrDataView(boolean isSetLayoutParams) {
        if(isSetLayoutParams){
            if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
                setLayoutParams(mIvError);
            }
        }

        ((View) mDataView).setVisibility(GONE);
        mNoDataView.setVisibility(GONE);
        if (!TextUtils.isEmpty(mErrorImgName) && mErrorImgName.startsWith("mixsdk")) {
            mIvError.setImageResource(ReflectResource.getInstance(mContext)
                    .getDrawableId(mErrorImgName));
        }
        // Same fallback rule as the no-data hint, with its own default text.
        mTvError.setText(mErrorHintMsg != null ? mErrorHintMsg : "获取数据失败");
        mErrView.setVisibility(VISIBLE);
    }

    /**
     * Returns to the data state, so pull checks go back to the data view.
     */
    public void showDataView() {
        ((View) mDataView).setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }
    /**
     * Hides all three state views; the top view stays as it is.
     */
    public void hideView(){
        ((View) mDataView).setVisibility(GONE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }
    private void setLayoutParams(ImageView iv){
        // Requires the image's layout params to be LinearLayout.LayoutParams; the image becomes
        // 110dp wide and 105dp high.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
        params.height = ScreenUtils.dip2px(mContext,105f);
        params.width = ScreenUtils.dip2px(mContext,110f);
        iv.setLayoutParams(params);
    }
}
