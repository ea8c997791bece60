/*
 * Title interceptor that writes each page title into the given TextView.
 */
package com.norlatro.layout.widget.webview.impl;

import android.text.TextUtils;
import android.widget.TextView;

import com.norlatro.layout.widget.webview.interceptor.TitleInterceptor;

/**
 * 把页面标题显示到标题栏。An empty title keeps the text already shown.
 */
public class TitleImpl implements TitleInterceptor {
    private final TextView mTitleView;

    public TitleImpl(TextView titleView) {
        mTitleView = titleView;
    }

    @Override
    public void setTitle(String title) {
        // Null titles are skipped as well as empty ones, so a title stays until a page supplies a
        // new one.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }
}
