/*
 * A pager-hosted tab whose first page is WelfareRebateListFragment, created with no arguments.
 */
package com.norlatro.layout.welfare.rebate;

import com.norlatro.layout.base.BaseViewPagerFragment;

/**
 * 悬浮窗的福利标签页，首页为福利中心活动列表
 */
public class WelfareFragment extends BaseViewPagerFragment {

    @Override
    public void initFragment() {
        createFragment(WelfareRebateListFragment.class, null);
    }
}
