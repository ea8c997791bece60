/*
 * Opens the activity rules page as a CommonWebFragment titled 活动规则, with the given url and the
 * close button on.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.profile.edit.CommonWebFragment;

/**
 * 返利活动规则（网页）
 */
public class RebateRuleFragment extends CommonWebFragment {

    public static void start(Float$TransPluginActivity activity, String url) {
        RebateRuleFragment fragment = new RebateRuleFragment();
        Bundle bundle = new Bundle();
        // title, url and is_show_close_btn are the argument names passed in the CommonWebFragment
        // bundle.
        bundle.putString("title", "活动规则");
        bundle.putString("url", url);
        bundle.putBoolean("is_show_close_btn", true);
        fragment.setArguments(bundle);
        activity.goChildFragmentForword(fragment);
    }
}
