package com.norlatro.layout.fragment;

import com.norlatro.layout.profile.edit.CommonWebFragment;

/**
 * 在线客服网页（参数 title、url、is_show_close_btn，与通用网页界面相同）
 */
public class EmailFragment extends CommonWebFragment {
}
