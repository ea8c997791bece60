/*
 * Base for full-screen, untitled dialogs with a transparent background, whose layout comes from
 * getContentView during onCreate. After the layout is set, the shared header widgets are bound by
 * resource name and initContent runs. The constructor rejects application contexts and sets the
 * window flags before any content exists. show displays the dialog only when its own context, or
 * the one from MixSDK.getContext(), is an activity that is not finishing. It then stretches the
 * window to fill the screen with no dim and lets it take keyboard focus. The setters act only on
 * widgets the layout provides.
 */
package com.norlatro.layout.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.widget.EmptyLayout;

@SuppressLint("NewApi")
public abstract class BaseFullScreenDialog extends Dialog {
    protected Context mContext;
    public View mContentView;
    public ImageView mImgBack;
    public ImageView mImgRight;
    public TextView mTvTitle;
    public TextView mTvRight;
    public ImageView mIvBackAll;
    public ImageView mImgTitleRight;
    protected EmptyLayout mEmptyLayout;

    public BaseFullScreenDialog(Context context) {
        super(context);

        // An application context, or a wrapper around one, is rejected because a dialog window
        // needs an activity window token.
        Context base = context;
        // Unwraps nested ContextWrappers until it reaches an activity, an application or a context
        // that is not a wrapper. A wrapper around an Activity stops at the Activity and passes.
        while (base instanceof ContextWrapper && !(base instanceof Activity) && !(base instanceof Application)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        // The second test catches the application context when it is passed directly rather than
        // wrapped.
        if(base instanceof Application || context.equals(context.getApplicationContext())){
            throw new IllegalArgumentException("BaseFullScreenDialog of Context can't be ApplicationContext!!!");
        }
        // requestWindowFeature has to run before setContentView, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The caller's context is stored, not the unwrapped base; both the name lookups and show
        // use it.
        mContext = context;
        // The back key dismisses the dialog; touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Runs after setContentView in onCreate, so setters called before the dialog is created find
     * null fields and do nothing.
     */
    private void initBaseView() {

        if (mContentView != null) {
            mEmptyLayout = (EmptyLayout) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_empty_layout");
            mImgBack = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_img_back");
            mIvBackAll = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_back_all");
            mTvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_title");
            mImgTitleRight = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_title_right_img");
            mTvRight = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_tv_right");
            mImgRight = (ImageView) ReflectResource.getInstance(mContext).getWidgetView(mContentView,"mixsdk_img_right");
        }
    }


    /**
     * 初始化内容
     */
    public abstract void initContent();
    /**
     * Shows the right-hand image and attaches the listener; does nothing if the layout has no such
     * image.
     */
    public void setRightImageClickListener(View.OnClickListener listener){
        if (mImgRight != null) {
            mImgRight.setVisibility(View.VISIBLE);
            mImgRight.setOnClickListener(listener);
        }
    }
    /**
     * 获取内容视图
     */
    public abstract View getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures while building the content are swallowed, printed only if IS_FULL_SCREEN is set,
        // which can leave the dialog empty.
        try{
            // mContentView must be assigned before initBaseView reads it. initContent runs last so
            // it can use the bound widgets.
            mContentView = getContentView();
            setContentView(mContentView);
            initBaseView();
            initContent();
        }catch(Exception e){
            if(BaseConfig.IS_FULL_SCREEN){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();

    }


    /**
     * 设置返回键按下事件
     *
     */
    public void setBackOnClickListener(View.OnClickListener listener) {
        if (mImgBack != null) {
            mImgBack.setVisibility(View.VISIBLE);
            mImgBack.setOnClickListener(listener);
        }
    }

    /**
     * 设置右文字和右侧按钮点击事件
     *
     */
    public void setRightTextAndListener(String text,View.OnClickListener listener){
        if (mTvRight != null) {
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(String.valueOf(text));
            mTvRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置顶部标题
     *
     */
    public void setTitleText(String text){
        if(mTvTitle!=null){
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(String.valueOf(text));
        }
    }

    /**
     * 显示对话框，在前面判断上下文
     */
    @Override
    public void show(){
        // When neither context is an activity that is not finishing, the dialog is not shown, yet
        // the window attributes below are still applied.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()){
            super.show();
        }else if (MixSDK.getContext() instanceof Activity && !((Activity) MixSDK.getContext()).isFinishing()){
            super.show();
        }

        if (getWindow()!=null){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Filling the parent in both directions, with a dim amount of 0, lets the transparent
            // dialog cover the whole screen without darkening what is behind it.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            params.dimAmount = 0.0f;
            getWindow().setAttributes(params);
            // Clearing these flags lets the dialog's fields take focus; SOFT_INPUT_STATE_VISIBLE
            // then asks for the soft keyboard.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

}
