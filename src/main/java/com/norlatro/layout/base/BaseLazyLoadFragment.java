/*
 * Base fragment that wires a shared title bar and EmptyLayout placeholder into a subclass's
 * content view. It also gives subclasses a lazyLoad hook that fires once per activity creation,
 * and it detaches the content view when the fragment's view is destroyed. A subclass must set
 * mContentView and then call initBaseView; only after that do the title, back, right-side and
 * placeholder helpers have widgets to act on. onActivityCreated raises mActivityCreated and the
 * next onResume consumes it.
 */
package com.norlatro.layout.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.widget.EmptyLayout;
import com.ylwl.fixpatch.AntilazyLoad;

public class BaseLazyLoadFragment extends Fragment{
    /**
     * Stays null when the content view has no placeholder widget or initBaseView has not run.
     */
    protected EmptyLayout mEmptyLayout;
    /**
     * Subclasses set this before initBaseView; removeContentView clears it once it has been
     * detached.
     */
    public View mContentView;
    /**
     * The only gate for lazyLoad: set in onActivityCreated, cleared in the constructor and in
     * every onResume.
     */
    public boolean mActivityCreated = false;;

    /**
     * Title-bar widgets, each filled by initBaseView; the setters below check each one for null
     * before use.
     */
    public ImageView mImgBack;
    public ImageView mIvBackAll;
    public TextView mTvTitle;
    public ImageView mImgTitleRight;
    public TextView mTvRight;
    public ImageView mImgRight;

    public BaseLazyLoadFragment() {
        // Boolean.FALSE unboxes to false, so this never runs. It only leaves a reference to
        // AntilazyLoad in the constructor.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        mActivityCreated = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the content view once the fragment's view is torn down, so the parent no longer
        // holds it.
        removeContentView();
    }

    /**
     * 删除内容视图
     */
    public void removeContentView() {
        // mContentView is cleared only after it was removed from a parent. A view with no parent
        // keeps its reference.
        if (mContentView != null && mContentView.getParent() != null) {
            // The first matching instanceof decides the cast used for removal. A parent that is
            // not a ViewGroup matches no branch, so the view stays attached and the reference is
            // kept.
            if (mContentView.getParent() instanceof ViewPager) {
                ((ViewPager) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            } else if (mContentView.getParent() instanceof LinearLayout) {
                ((LinearLayout) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            } else if (mContentView.getParent() instanceof RelativeLayout) {
                ((RelativeLayout) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            } else if (mContentView.getParent() instanceof FrameLayout) {
                ((FrameLayout) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            } else if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            } else if (mContentView.getParent() instanceof TabHost) {
                ((TabHost) mContentView.getParent()).removeView(mContentView);
                mContentView = null;
            }
        }
    }

    /**
     * 初始化视图控件
     */
    protected void initBaseView() {
        // Call this only after mContentView is set. Otherwise every widget field stays null, and
        // the show and set methods below silently do nothing.
        if (mContentView != null) {
            // Each lookup uses getContext(), so this runs while the fragment is attached to its
            // host.
            mEmptyLayout = (EmptyLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_empty_layout");

            mImgBack = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_img_back");
            mIvBackAll = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView , "mixsdk_tv_back_all");
            mTvTitle = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_tv_title");

            mImgTitleRight = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_tv_title_right_img");
            mTvRight= (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_tv_right");
            mImgRight = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,
                    "mixsdk_img_right");


        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated comes before onResume in the fragment lifecycle, so the first resume
        // after creation sees this flag as true.
        mActivityCreated = true;
    }

    /**
     * 隐藏空布局视图
     */
    public void hideEmptyLayout() {
        // Hiding does nothing when no placeholder was found.
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    /**
     * Called on the first resume after the activity was created.
     */
    public void lazyLoad() {
    }

    /**
     * 清空页面的输入
     */
    public void resetView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // lazyLoad runs only on the first resume after onActivityCreated. The flag is cleared on
        // every resume, so later resumes skip it until the activity is created again.
        if (mActivityCreated) {
            // Subclasses put their first data fetch in lazyLoad; it runs after super.onResume has
            // finished.
            this.lazyLoad();
        }
        mActivityCreated = false;
    }

    /**
     * 设置无数据时占位图片和文字
     *
     * @param blankTxt
     * @param blankImg
     */
    public void showNoData(String blankTxt, Drawable blankImg) {
        // Every EmptyLayout call is skipped when initBaseView found no empty layout.
        if (mEmptyLayout != null) {
            // Text and image go to EmptyLayout unchanged, nulls included.
            mEmptyLayout.showNoDataView(blankTxt, blankImg);
        }
    }

    /**
     * 设置网络错误时内容视图
     */
    public void showNetError() {
        if (mEmptyLayout != null) {
            // The error view is shown with this fixed retry text; callers cannot pass their own.
            mEmptyLayout.showErrorView();
            // The error text is set after switching to the error view.
            mEmptyLayout.setErrMessage("呃，数据加载失败~\n点击页面重试");
        }
    }

    /**
     * 设置正在加载时内容视图
     */
    public void showLoading() {
        if (mEmptyLayout != null) {
            // The two showLoading overloads differ only in whether a message is handed to
            // EmptyLayout.
            mEmptyLayout.showLoadingView();
        }
    }

    /**
     * 设置正在加载时内容视图
     */
    public void showLoading(String msg) {
        if (mEmptyLayout != null) {
            mEmptyLayout.showLoadingView(msg);
        }
    }
    /**
     * 返回按钮监听
     *
     * @param mOnClickListener
     */
    public void setBackOnClickListener(View.OnClickListener mOnClickListener) {
        if (mImgBack != null) {
            // The back button is made visible whenever this is called, even with a null listener.
            mImgBack.setVisibility(View.VISIBLE);
            // Passing null drops any earlier listener while the button stays shown.
            mImgBack.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Title导航中右加载信息
     *
     * @param message
     * @param mOnClickListener
     */
    public void setRightTextAndListener(String message, View.OnClickListener mOnClickListener) {
        if (mTvRight != null) {
            // No method here hides the right-side text again once it is shown.
            mTvRight.setVisibility(View.VISIBLE);
            // String.valueOf turns a null message into the text "null".
            mTvRight.setText(String.valueOf(message));
            // As with the back button, a null listener replaces any earlier one.
            mTvRight.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * 设置标题
     *
     * @param message
     */
    public void setTitleText(String message) {
        if (mTvTitle != null) {
            // The title is made visible on every call, even when the text is empty.
            mTvTitle.setVisibility(View.VISIBLE);
            // A null title is shown as "null", as in setRightTextAndListener.
            mTvTitle.setText(String.valueOf(message));
        }
    }

}
