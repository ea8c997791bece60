package com.norlatro.layout.profile.edit;

import com.norlatro.layout.web.h5.H5Fragment;

/**
 * 个人中心打开的网页（平台币充值），参数与 H5Fragment 相同（KEY_TITLE、KEY_URL、KEY_SHOW_CLOSE_ALL），返回键退出本页
 */
public class WebViewFragment extends H5Fragment {
}
