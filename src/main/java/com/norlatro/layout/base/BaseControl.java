/*
 * Picks the Context a controller keeps. A null, destroyed or finishing activity is replaced by the
 * login activity when that one is alive, and a still-null context falls back to
 * MixSDK.getContext(). A context equal to its application context is rejected with
 * IllegalArgumentException.
 */
package com.norlatro.layout.base;

import android.app.Activity;
import android.content.Context;

import com.norlatro.layout.main.MixSDK;
import com.ylwl.fixpatch.AntilazyLoad;

public class BaseControl {
    public Context mContext;

    public BaseControl(Context context) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        Context mContextTemp = context;

        // A live activity or any non-activity context passes through unchanged.
        if ((mContextTemp instanceof Activity) && (((Activity) mContextTemp).isDestroyed() || ((Activity) mContextTemp).isFinishing()) || mContextTemp == null) {
            if (MixSDK.getLoginActivity() != null && !MixSDK.getLoginActivity().isDestroyed() && !MixSDK.getLoginActivity().isFinishing()) {
                mContextTemp = MixSDK.getLoginActivity();
            }
        }
        if (mContextTemp == null) {
            mContextTemp = MixSDK.getContext();
        }
        if (mContextTemp != null && mContextTemp.getClass().equals("Application") || mContextTemp.equals(mContextTemp.getApplicationContext()))
            throw new IllegalArgumentException("BaseControl of Context can't be ApplicationContext!!!");
        this.mContext = mContextTemp;
    }

}
