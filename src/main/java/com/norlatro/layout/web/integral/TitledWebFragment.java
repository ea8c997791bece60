/*
 * A pager-hosted tab whose first page is an IntegralFragment, built with this fragment's own
 * arguments.
 */
package com.norlatro.layout.web.integral;

import com.norlatro.layout.base.BaseViewPagerFragment;

/**
 * 悬浮窗的积分标签页，首页为 IntegralFragment，参数原样交给它
 */
public class TitledWebFragment extends BaseViewPagerFragment {

    @Override
    public void initFragment() {
        createFragment(IntegralFragment.class, getArguments());
    }
}
