/*
 * Base class for fragments whose content view comes from the subclass, with the shared header and
 * empty-state widgets looked up by resource name once that view exists. onCreateView asks
 * getContentView for the view, takes the context from it if none was set, binds the widgets, then
 * calls initFragment; any exception makes it return no view. The helper setters act only on
 * widgets that were found, so layouts without a header still work, and calls made before
 * onCreateView do nothing.
 */
package com.norlatro.layout.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.widget.EmptyLayout;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    public View mContentView;
    public ImageView mImgBack;
    public ImageView mImgRight;
    public TextView mTvTitle;
    public TextView mTvRight;
    public ImageView mIvBackAll;
    protected EmptyLayout mEmptyLayout;
    protected long timeout=1000;
    /**
     * Set by onResume and never cleared in this class, so true means the fragment has resumed at
     * least once.
     */
    protected boolean resumed = false;

    private void initBaseView() {

        // When getContentView returned null, every widget field stays null; the methods below
        // null-check each field before use.
        if (mContentView!=null) {
            mEmptyLayout = (EmptyLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_empty_layout");
            mImgBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_img_back");
            mIvBackAll = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_back_all");
            mTvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_title");
            mTvRight = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_right");
            mImgRight = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_img_right");
        }
    }

    /**
     * 进入页面的回调（与viewPager配合）
     */
    public abstract void onPageShow();

    /**
     * 退出页面的回调（与viewPager配合）
     */
    public abstract void onPageHide();

    /**
     * 获取内容视图
     */
    public abstract View getContentView();

    /**
     * 隐藏EmptyLayout
     */
    public void hideEmptyLayout(){
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    /**
     * 显示加载Loading
     */
    public void showLoading(){
        if (mEmptyLayout != null) {
            mEmptyLayout.showLoadingView();
        }
    }

    /**
     * 初始化Fragment内容
     */
    public abstract void initFragment();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
                mContentView = getContentView();
                // Only fills mContext when nothing set it earlier, and initBaseView needs it for
                // the name lookups.
                if (mContentView != null && mContext == null) {
                    mContext = mContentView.getContext();
                }
                // The widgets are bound before initFragment so subclass setup can already call
                // setTitleText and the other setters.
                initBaseView();
                initFragment();
                view = mContentView;
            }catch(Exception e){
                e.printStackTrace();
            }
        // Null when getContentView returned null or any step threw; an exception from initFragment
        // also gives null, because the assignment to view is never reached.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 设置返回按钮
     */
    public void setBackOnClickListener(View.OnClickListener listener){
        if (mImgBack != null) {
            mImgBack.setVisibility(View.VISIBLE);
            mImgBack.setOnClickListener(listener);
        }
    }

    /**
     * 设置右文字和右侧按钮点击事件
     */
    public void setRightTextAndListener(String text,View.OnClickListener listener){
        if (mTvRight != null) {
            mTvRight.setVisibility(View.VISIBLE);
            // String.valueOf turns a null text into the literal "null" instead of throwing.
            mTvRight.setText(String.valueOf(text));
            mTvRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置顶部标题
     */
    public void setTitleText(String text){
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(String.valueOf(text));
        }
    }
}
