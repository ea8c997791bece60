/*
 * A launcher subclass of RebateIssueFragment that fills the parent's argument keys, including the
 * fail count and the pending-tab flag, and then pushes the page.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;

import com.norlatro.layout.activity.Float$TransPluginActivity;

/**
 * 返利档位“查看”打开的发放详情（见 RebateIssueFragment），带上档位的发放失败条数
 */
public class RebateFailIssueFragment extends RebateIssueFragment {

    /**
     * @param failIssueCount 发放失败的条数
     * @param showPending    是否显示待发放列表
     */
    public static void start(Float$TransPluginActivity activity, String roleId, int gearId, String serverId,
                             int failIssueCount, boolean showPending) {
        // The parent's onCreateView reads every key set here; a missing KEY_SHOW_PENDING would
        // default to showing the pending tab.
        RebateFailIssueFragment fragment = new RebateFailIssueFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_ROLE_ID, roleId);
        bundle.putInt(BUNDLE_KEY_GEAR_ID, gearId);
        bundle.putString(BUNDLE_KEY_SERVER_ID, serverId);
        bundle.putInt(KEY_FAIL_COUNT, failIssueCount);
        bundle.putBoolean(KEY_SHOW_PENDING, showPending);
        fragment.setArguments(bundle);
        activity.goChildFragmentForword(fragment);
    }
}
