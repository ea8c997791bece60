/*
 * A pager-hosted tab whose first page is an H5Fragment, built with this fragment's own arguments.
 */
package com.norlatro.layout.web.h5;

import com.norlatro.layout.base.BaseViewPagerFragment;

/**
 * 悬浮窗的网页标签页（大厅、资讯、外链），首页为 H5Fragment，参数原样交给它
 */
public class WebFragment extends BaseViewPagerFragment {

    @Override
    public void initFragment() {
        createFragment(H5Fragment.class, getArguments());
    }
}
