/*
 * Hosts the floating window's profile tab, whose single page is a PersonalCenterFragment created
 * with no arguments.
 */
package com.norlatro.layout.profile.edit;

import com.norlatro.layout.base.BaseViewPagerFragment;

/**
 * 悬浮窗的个人中心标签页，首页为个人中心
 */
public class ToolFragment extends BaseViewPagerFragment {

    @Override
    public void initFragment() {
        createFragment(PersonalCenterFragment.class, null);
    }
}
