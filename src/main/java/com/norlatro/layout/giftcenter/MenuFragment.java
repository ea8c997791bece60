/*
 * Registers a single page with the view-pager base when it initialises: GiftCenterFragment, with
 * no arguments.
 */
package com.norlatro.layout.giftcenter;

import com.norlatro.layout.base.BaseViewPagerFragment;

/**
 * 悬浮窗的礼包标签页，首页为礼包中心
 */
public class MenuFragment extends BaseViewPagerFragment {

    @Override
    public void initFragment() {
        createFragment(GiftCenterFragment.class, null);
    }
}
