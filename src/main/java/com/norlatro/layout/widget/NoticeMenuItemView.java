/*
 * Builds one tab of the notice menu from a NoticeInfo: it inflates a landscape or portrait layout
 * by name through ReflectResource, binds the title, and forwards clicks with the item's data to a
 * listener. Construction runs initView before initListener, because the click listener goes on the
 * inflated contentView. Selection is shown only through the item's background, which selectStyle
 * and unSelectStyle swap.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;

/**
 * 公告fragment 菜单条目
 */
public class NoticeMenuItemView extends LinearLayout implements View.OnClickListener {
    View contentView;
    private TextView mTvTitle;
    private TextView mTvBorder;
    private Context mContext;
    private NoticeInfo mData;
    NoticeMenuItemClickListener noticeMenuItemClickListener;

    public NoticeMenuItemView(Context context, NoticeInfo data) {
        super(context);
        mContext = context;
        mData = data;
        // initView must come first, since initListener dereferences the contentView it assigns.
        initView();
        initListener();
    }

    public NoticeMenuItemView(Context context, AttributeSet attrs, NoticeInfo data) {
        super(context, attrs);
        mContext = context;
        mData = data;
        initView();
        initListener();
    }

    private void initListener() {
        contentView.setOnClickListener(this);
    }

    /**
     * 初始化公告菜单条目界面
     */
    private void initView() {
        // The orientation is checked twice: here to choose the layout, and below to choose the
        // weighted layout params.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //横屏
            contentView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_adapter_notice_menuitem_land", this);
        } else {
            contentView = ReflectResource.getInstance(mContext).getLayoutView("mixsdk_adapter_notice_menuitem", this);
        }

        mTvTitle = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_adapter_item_name");
        // Nothing here changes the border view; it is exposed only through getTvBorder, for
        // callers to style.
        mTvBorder = (TextView) ReflectResource.getInstance(mContext).getWidgetView(contentView, "mixsdk_tv_border");

        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //横屏时垂直均分高度
            this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
        } else {
            //竖屏时水平均分宽度
            this.setLayoutParams(new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f));
        }

        // With null data the title keeps the layout's default text.
        if (mData != null) {
            mTvTitle.setText(mData.getTitle());
        }
    }

    public TextView getTvBorder() {
        return mTvBorder;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == contentView.getId() && noticeMenuItemClickListener != null) {
            // Receives mData as stored, which may be null.
            noticeMenuItemClickListener.onItemClick(mData);
        }
    }

    public void setNoticeMenuItemClickListener(NoticeMenuItemClickListener noticeMenuItemClickListener) {
        this.noticeMenuItemClickListener = noticeMenuItemClickListener;
    }


    //选中
    public void selectStyle() {
        // The highlight is set on this LinearLayout rather than on contentView, and it is the same
        // drawable in both orientations.
        setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_bg_notice_select_land"));
    }

    //未选中
    public void unSelectStyle() {
        // The class keeps no selection state, so the caller has to clear the previous item with
        // this method when another item is selected.
        setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_background_transparent"));
    }

    public interface NoticeMenuItemClickListener {
        void onItemClick(NoticeInfo noticeInfo);
    }
}
