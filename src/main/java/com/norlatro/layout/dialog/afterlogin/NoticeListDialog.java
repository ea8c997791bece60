/*
 * Shows a full-screen list of notices as a pager of web pages, one H5SimpleView per NoticeInfo,
 * with an optional menu of NoticeMenuItemView entries and up to five dot indicators. initContent
 * sets things up in a fixed order: initView looks up the widgets, initListener attaches the click
 * and page-change handlers, and initData builds the pages, menu items and adapter from noticeList.
 * Tapping a menu item moves the pager, and any page change, from a tap or a swipe, flips the
 * selected flag on the old and new H5SimpleView and recolours the dots. currentPosition and
 * currentView track the selected page so the previous one can be deselected, and so dismiss can
 * deselect the last one.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.NoticePagerAdapter;
import com.norlatro.layout.base.BaseFullScreenDialog;
import com.norlatro.layout.bean.NoticeInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.widget.H5SimpleView;
import com.norlatro.layout.widget.NoticeMenuItemView;
import com.norlatro.layout.widget.VerticalViewPager;

import java.util.ArrayList;

public class NoticeListDialog extends BaseFullScreenDialog implements View.OnClickListener {

    /**
     * Pages handed to the adapter in noticeList order, so index i here, in noticeList and (when a
     * menu exists) in menuItemViews all refer to the same notice.
     */
    private ArrayList<View> mViews;
    private ViewPager mViewPager;
    private ImageView roundIndicator0, roundIndicator1, roundIndicator2, roundIndicator3, roundIndicator4;
    /**
     * The five dot ImageViews in fixed order; an entry is null when its widget lookup found
     * nothing, which is why every use checks for null.
     */
    private ArrayList<ImageView> indicatorViews;
    private NoticePagerAdapter pagerAdapter;

    /**
     * Index of the page last marked selected; onPageSelected reads it to deselect the old page
     * before storing the new index.
     */
    private int currentPosition = 0;
    private H5SimpleView currentView;
    private ArrayList<NoticeInfo> noticeList;
    private LinearLayout mBodyMenuItem;
    private ArrayList<NoticeMenuItemView> menuItemViews;
    private LinearLayout decorLayout;
    private ImageView closeButton;

    /**
     * Keeps the caller's list itself, because initData writes each entry's position and the menu
     * click writes selected flags into it. The final two calls leave the dialog neither cancelable
     * nor closed by outside touches, so the close button and the title's right image are the shown
     * ways to close it.
     */
    public NoticeListDialog(Context context, ArrayList<NoticeInfo> noticeList) {
        super(context);
        setCanceledOnTouchOutside(true);
        this.noticeList = noticeList;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Restyles every menu item from its notice's selected flag. It is skipped when the sizes
     * differ, for example when mBodyMenuItem was missing and no menu items were built.
     */
    private void refreshMenuSelection() {
        if (menuItemViews.size() == noticeList.size()) {
            for (int i = 0; i < noticeList.size(); i++) {
                if (noticeList.get(i).isSelected()) {
                    menuItemViews.get(i).selectStyle();
                } else {
                    menuItemViews.get(i).unSelectStyle();
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private void initData() {
        // List index j is dot j, and it is matched against page j both below and in
        // onPageSelected.
        indicatorViews=new ArrayList<>();
        indicatorViews.add(roundIndicator0);
        indicatorViews.add(roundIndicator1);
        indicatorViews.add(roundIndicator2);
        indicatorViews.add(roundIndicator3);
        indicatorViews.add(roundIndicator4);
        //根据公告数量来动态填充
        mViews = new ArrayList<>();
        menuItemViews = new ArrayList<>();
        if (mBodyMenuItem != null) {
            if (noticeList != null && noticeList.size() > 0) {
                for (int i = 0; i < noticeList.size(); i++) {
                    // Stores i so that a menu click can turn its NoticeInfo back into a pager
                    // index; for example, the third notice gets position 2.
                    noticeList.get(i).setPosition(i);
                    final NoticeMenuItemView menuItemView = new NoticeMenuItemView(getContext(), noticeList.get(i));
                    // Only the first item is styled as selected here, to match page 0 being shown
                    // first; its NoticeInfo selected flag is not set at this point.
                    if (i == 0) {
                        menuItemView.selectStyle();
                    }
                    
                    // Copied into a final local so the anonymous listener captures this
                    // iteration's index.
                    final int index = i;
                    
                    menuItemView.setNoticeMenuItemClickListener(new NoticeMenuItemView.NoticeMenuItemClickListener() {
                        @Override
                        public void onItemClick(NoticeInfo noticeInfo) {
                            // Clears every flag first so that exactly one notice stays selected.
                            // The pager jump then fires onPageSelected, which updates the pages
                            // and dots. Menu styles are refreshed here because onPageSelected does
                            // not touch them.
                            for (NoticeInfo info : noticeList) {
                                info.setSelected(false);
                            }
                            //设置当前的为true，并刷新menuitem
                            noticeList.get(index).setSelected(true);
                            mViewPager.setCurrentItem(noticeInfo.getPosition());
                            refreshMenuSelection();
                        }
                    });
                    menuItemViews.add(menuItemView);
                    mBodyMenuItem.addView(menuItemView);

                    // Both branches end up hiding only the last item's border: with one notice
                    // that is item 0, and with three it is item 2, so no divider follows the final
                    // entry.
                    if (noticeList.size() == 1) {
                        if (menuItemView.getTvBorder() != null) {
                            menuItemView.getTvBorder().setVisibility(View.GONE);
                        }
                    } else if (noticeList.size() > 1) {
                        if (i == noticeList.size() - 1) {
                            if (menuItemView.getTvBorder() != null) {
                                menuItemView.getTvBorder().setVisibility(View.GONE);
                            }
                        }
                    }
                    // Each page gets the notice's title, its detail URL and its id converted to a
                    // string.
                    H5SimpleView h5SimpleView = new H5SimpleView(getContext(), noticeList.get(i).getTitle(), noticeList.get(i).getDetailUrl(), String.valueOf(noticeList.get(i).getNoticeId()));
                    mViews.add(h5SimpleView);
                    if (i == 0) {
                        currentView = h5SimpleView;
                    }
                }
            }
        } else {
            // Without a menu container only the pages are built, and menuItemViews stays empty.
            if (noticeList != null && noticeList.size() > 0) {
                for (int i = 0; i < noticeList.size(); i++) {
                    H5SimpleView h5SimpleView = new H5SimpleView(getContext(), noticeList.get(i).getTitle(), noticeList.get(i).getDetailUrl(), String.valueOf(noticeList.get(i).getNoticeId()));
                    mViews.add(h5SimpleView);
                    if (i == 0) {
                        currentView = h5SimpleView;
                    }
                }
            }
        }
        pagerAdapter = new NoticePagerAdapter(mViews);
        mViewPager.setAdapter(pagerAdapter);
        // Shows one dot per page and hides the rest; with three notices, dots 0 to 2 are visible
        // and dots 3 and 4 are gone.
        for (int j = 0; j < indicatorViews.size(); j++) {
            if (j < mViews.size()) {
                if (indicatorViews.get(j)!=null) {
                    indicatorViews.get(j).setVisibility(View.VISIBLE);
                }
            }else {
                if (indicatorViews.get(j)!=null) {
                    indicatorViews.get(j).setVisibility(View.GONE);
                }
            }
        }

        ((H5SimpleView) mViews.get(0)).setPageSelected(true);
    }

    /*
     * 初始化公告item的点击事件
     */
    private void initListener() {
        // Decor clicks are routed to onClick, where they fall into an empty branch and so are
        // consumed.
        decorLayout.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Deselects the page at the old currentPosition before selecting the new one, so
                // only one H5SimpleView is selected at a time. Any exception from the casts or
                // list lookups is printed and swallowed.
                try {
                    //这是滑动viewpager的
                    ((H5SimpleView) mViews.get(currentPosition)).setPageSelected(false);
                    H5SimpleView selectView = (H5SimpleView) mViews.get(position);
                    selectView.setPageSelected(true);
                    currentView = selectView;
                    currentPosition = position;
                    //设置圆点的状态
                    for (int i = 0; i < mViews.size(); i++) {
                        // The dot matching the new position is drawn with the round_2 drawable and
                        // every other shown dot with round_1.
                        if (i == position) {
                            if (indicatorViews.get(i)!=null) {
                                indicatorViews.get(i).setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_background_round_2"));
                            }
                        } else {
                            if (indicatorViews.get(i)!=null) {
                                indicatorViews.get(i).setImageDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_background_round_1"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (closeButton!=null) {
            closeButton.setOnClickListener(this);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Each widget is found by resource name inside mContentView; a lookup can return null,
        // which the dot and close-button checks allow for.
        mBodyMenuItem = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_menuitem_body");
        decorLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_layout_decor_view");
        closeButton = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_notice_close");
        roundIndicator0 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_0");
        roundIndicator1 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_1");
        roundIndicator2 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_2");
        roundIndicator3 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_3");
        roundIndicator4 = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_notice_round_4");
        // Landscape uses the same widget name but casts to VerticalViewPager, which pairs with the
        // landscape layout chosen in getContentView under the same check.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            mViewPager = (VerticalViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_view_pager");
        } else {
            mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_noticelist_view_pager");
        }
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        currentPosition = 0;
        setTitleText("公告");
        // The title bar's right image closes the dialog through DialogManager rather than by
        // calling dismiss directly.
        setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismissNoticeListDialog();
            }
        });
    }


    @Override
    public void initContent() {
        // initListener needs decorLayout and mViewPager from initView, and initData needs
        // mViewPager for setAdapter, so this order must stay.
        initView();
        initListener();
        initData();
    }

    @Override
    public void dismiss() {
        // After closing, clears the selected flag of whichever page was shown last.
        super.dismiss();
        if (currentView != null) {
            currentView.setPageSelected(false);
        }
    }

    @Override
    public View getContentView() {
        // The layout is chosen with the same orientation check that initView uses to pick the
        // pager type.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_notice_list_merged_land");
        } else {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_notice_list_merged");
        }
    }

    @Override
    public void onClick(View v) {
        // Decor clicks hit the empty branch; only the close button dismisses the dialog here.
        if (v.getId() == decorLayout.getId()) {

        } else if (v.getId() == closeButton.getId()) {
            DialogManager.getInstance().dismissNoticeListDialog();
        }
    }
}
