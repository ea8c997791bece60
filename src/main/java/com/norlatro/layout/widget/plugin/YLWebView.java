/*
 * A WebView whose constructors all pass the given context through MixSDK.getViewContext before
 * building the view. After each scroll it tells an optional EnabledListener whether the page sits
 * at its very top.
 */
package com.norlatro.layout.widget.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.norlatro.layout.main.MixSDK;
import com.ylwl.fixpatch.AntilazyLoad;

public class YLWebView extends WebView {
    private EnabledListener mEnabledListener;
    public YLWebView(Context context) {
        super(MixSDK.getViewContext(context));
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public YLWebView(Context context, AttributeSet attrs) {
        super(MixSDK.getViewContext(context), attrs);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public YLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public YLWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(MixSDK.getViewContext(context), attrs, defStyleAttr, defStyleRes);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }
    /**
     * Sends true only when the vertical scroll is exactly 0, and false otherwise; for example,
     * scrolling to y 120 sends false. The horizontal position is ignored, and nothing is sent
     * while no listener is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mEnabledListener != null){
            if (getScrollY() == 0){
                mEnabledListener.setEnabled(true);
            }else{
                mEnabledListener.setEnabled(false);
            }
        }
    }

    public interface EnabledListener{
        void setEnabled(boolean enabled);
    }
    /**
     * Holds one listener at a time; passing null stops the calls.
     */
    public void setEnabledListener(EnabledListener enabledListener){
        mEnabledListener = enabledListener;
    }

}
