/*
 * Builds a centred column of spinner, image and message once in init, then shows one state at a
 * time by toggling those children in the private show method. Every public show variant goes
 * through show, which records whether the state is the error one. The click listener on the whole
 * layout reads that flag, so taps reach OnRetryListener only in the error state. hide only changes
 * visibility and leaves the last message and image in place until the next show call.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlatro.layout.main.MixSDK;

/**
 * 页面的占位视图：加载中、加载失败（点击页面重试）与无数据三种状态。
 * It starts hidden and covers its area only while one of the show methods is in effect; while shown
 * it takes the touches, so the content beneath cannot be used until hide().
 */
public class EmptyLayout extends FrameLayout {
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private TextView mMessageView;
    private OnRetryListener mRetryListener;
    // 当前是否为错误状态：只有错误状态下点击页面才会重试
    private boolean mIsError;

    public EmptyLayout(Context context) {
        super(MixSDK.getViewContext(context));
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
        init();
    }

    private void init() {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(getContext());
        mImageView = new ImageView(getContext());
        mMessageView = new TextView(getContext());
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextColor(Color.GRAY);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        body.addView(mProgressBar);
        body.addView(mImageView);
        body.addView(mMessageView);
        // The column wraps its content and is centred, so the spinner and message sit in the
        // middle of whatever area the layout is given.
        addView(body, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener is on the layout itself, so a tap anywhere on it counts; in the loading and
        // no-data states the click is consumed but ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsError && mRetryListener != null) {
                    mRetryListener.onRetry();
                }
            }
        });
        setVisibility(GONE);
    }

    /**
     * loading decides the spinner, drawable decides the image (null hides it), and message is
     * always written, so a null message clears the text.
     */
    private void show(boolean loading, boolean error, String message, Drawable drawable) {
        mIsError = error;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable != null ? VISIBLE : GONE);
        mMessageView.setText(message);
        setVisibility(VISIBLE);
    }

    /**
     * 显示加载中
     */
    public void showLoadingView() {
        showLoadingView("加载中...");
    }

    public void showLoadingView(String message) {
        show(true, false, message, null);
    }

    /**
     * 显示加载失败；点击页面时通知 OnRetryListener
     */
    public void showErrorView() {
        show(false, true, "获取数据失败\n点击页面重试", null);
    }

    /**
     * 替换当前显示的提示文字（先调用 showErrorView）
     */
    public void setErrMessage(String message) {
        // Only the text changes; the state and retry flag stay as the last show call left them,
        // and a later showErrorView overwrites this text with its default.
        mMessageView.setText(message);
    }

    /**
     * 显示无数据
     */
    public void showNoDataView() {
        showNoDataView("暂无数据");
    }

    public void showNoDataView(String message) {
        showNoDataView(message, null);
    }

    public void showNoDataView(String message, Drawable drawable) {
        show(false, false, message, drawable);
    }

    /**
     * 隐藏占位视图，显示页面内容
     */
    public void hide() {
        // mIsError is left as is; it only matters while the layout is visible, and the next show
        // call resets it.
        setVisibility(GONE);
    }

    public void setRetryListener(OnRetryListener retryListener) {
        mRetryListener = retryListener;
    }

    /**
     * 加载失败后点击页面重试
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
