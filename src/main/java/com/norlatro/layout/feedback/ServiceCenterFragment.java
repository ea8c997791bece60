/*
 * Shows the FAQ screen: one ProblemFragment page per FAQ category in a ViewPager, a tab strip
 * inside a horizontal scroll view, and buttons that open feedback and an online page. onCreate
 * reads the close-button flag, initFragment binds views and listeners, and onViewCreated builds
 * the pages and tabs from the bean in the arguments. The touch and scroll listeners record whether
 * the user dragged the strip and how far, in isMove and the two pending scroll totals.
 * onPageSelected consumes those fields together with tabWidthStack to scroll the strip toward the
 * selected tab. Time between onPageShow and onPageHide is reported to StatisticsManager.
 */
package com.norlatro.layout.feedback;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.FragmentListPagerAdapter;
import com.norlatro.layout.base.BaseFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.fragment.EmailFragment;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.util.ScreenUtils;
import com.norlatro.layout.widget.plugin.tablayout.TabView;
import com.norlatro.layout.widget.plugin.tablayout.YLTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心页面
 *
 */
public class ServiceCenterFragment extends BaseFragment {

    private LinearLayout feedbackButton;
    private LinearLayout onlineServiceButton;
    private ViewPager mViewPager;
    private YLTabLayout tabLayout;
    private HorizontalScrollView tabScrollView;

    /**
     * Read from the arguments in onCreate; when true, the back button clears the pager adapter
     * before going back.
     */
    private boolean showCloseButton = false;
    /**
     * Index of the last selected page, compared with the new index in onPageSelected to choose the
     * scroll direction.
     */
    private int currentTabPosition = 0;
    /**
     * Holds a start timestamp in milliseconds after onPageShow and is overwritten with the elapsed
     * milliseconds in onPageHide.
     */
    private long onLineTimes = 0;
    /**
     * Set on finger-up when the touch counts as a drag; cleared on each touch-down and whenever
     * onPageSelected consumes the pending scroll totals.
     */
    private boolean isMove;
    private List<String> tabTitles;
    /**
     * Scroll steps pushed when moving to a higher tab and popped when moving back, so going back
     * scrolls by the same distance that going forward used.
     */
    private List<Integer> tabWidthStack;
    /**
     * Pixels the user scrolled the strip by hand in each direction, netted against each other;
     * only the API 23+ scroll listener changes them, so on older devices both stay 0.
     */
    private int pendingScrollLeft;
    private int pendingScrollRight;

    /**
     * True only when the view has an on-screen visible rect at least as wide and tall as its
     * measured size; a tab partly clipped by the scroll view gives false.
     */
    private boolean isViewFullyVisible(View targetView) {
        Rect visibleRect = new Rect();
        return targetView.getGlobalVisibleRect(visibleRect)
                && visibleRect.width() >= targetView.getMeasuredWidth()
                && visibleRect.height() >= targetView.getMeasuredHeight();
    }

    /**
     * Needs the views bound by initView, so initFragment must already have run. On a missing bean
     * it shows a toast and returns, leaving tabTitles and the pager unset.
     */
    private void initData() {
        ServiceCenterBean serviceCenterBean = (ServiceCenterBean) getArguments().getSerializable("key_data");
        if (serviceCenterBean == null) {
            ToastUtils.show("(MixSDK)没有客服数据...");
            return;
        }

        // Kept in a static field so the online-service button can read the URL later.
        BaseConfig.SERVICE_URL = serviceCenterBean.getServiceTypeDesc();
        setTitleText("客服中心");
        List<Fragment> list = new ArrayList<>();
        tabTitles = new ArrayList<>();
        tabWidthStack = new ArrayList<>();
        // Each page gets the whole bean plus its index, and its tab title comes from the same
        // entry, so page i and tab i always match; an empty FAQ list yields no pages.
        for (int i = 0; i < serviceCenterBean.getFaqInfoList().size(); i++) {
            ProblemFragment problemFragment = new ProblemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("problem_list", serviceCenterBean);
            bundle.putInt("problem_position", i);
            problemFragment.setArguments(bundle);
            list.add(problemFragment);
            tabTitles.add(serviceCenterBean.getFaqInfoList().get(i).getTypeName());
        }
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager());
        adapter.setFragments(list, tabTitles);
        mViewPager.setAdapter(adapter);

        tabLayout.setSelectedTextColor(ReflectResource.getInstance(getContext())
                .getColor("mixsdk_color_blue_4894ff"));
        tabLayout.setDefaultTextColor(ReflectResource.getInstance(getContext())
                .getColor("mixsdk_color_gray_969eb7"));
        tabLayout.setDefaultTextSize(14);
        tabLayout.setSelectedTextSize(18);
        tabLayout.setTabIndicatorHeight(ScreenUtils.dip2px(getContext(), 14));
        tabLayout.setTabIndicatorWidth(ScreenUtils.dip2px(getContext(), 30));
        tabLayout.setTabIndicatorDrawable(ReflectResource.getInstance(getContext())
                .getDrawable("mixsdk_ic_tab_indicator"));
        // Called after the adapter is set and the styling is applied, so the tab layout is bound
        // to a pager that already has its pages.
        tabLayout.setViewPager(mViewPager);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(feedbackFragment);
            }
        });
        // Opens an EmailFragment with the URL stored by initData and the close button on, so the
        // page must have loaded its data first or the URL is whatever the static field last held.
        onlineServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFragment emailFragment = new EmailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "在线客服");
                bundle.putString("url", BaseConfig.SERVICE_URL);
                bundle.putBoolean("is_show_close_btn", true);
                emailFragment.setArguments(bundle);
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(emailFragment);
            }
        });
        // The back listener is only replaced when the close flag is set; otherwise the base
        // fragment's back handling stays as it is.
        if (showCloseButton) {
            setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentListPagerAdapter) mViewPager.getAdapter()).clear();
                    ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                }
            });
        }
        tabScrollView.setOnTouchListener(new View.OnTouchListener() {
            private float totalMoveDistance;
            private long downTime;
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        totalMoveDistance = 0;
                        downX = event.getX();
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        // Each move event adds its absolute distance from the down point, not from
                        // the previous event: moves at 10 px and then 15 px from the down point
                        // add 25.
                        totalMoveDistance += Math.abs(moveX - downX);
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example, a 150 ms touch with 30 px accumulated counts as a drag,
                        // while an 80 ms touch never does, however far it moved.
                        long deltaTime = System.currentTimeMillis() - downTime;
                        // 按下超过100毫秒且累计滑动距离大于20像素时视为滑动
                        isMove = deltaTime > 100 && totalMoveDistance > 20;
                        break;
                    default:
                        break;
                }
                // On API 23 and up it returns false so the scroll view still handles the drag
                // itself; below that it returns true, which consumes the event before the view's
                // own touch handling.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? false : true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // A leftward scroll adds to the right total and lowers the left total only
                    // when the left total is larger than the distance. For example, with left at
                    // 30, a 40 px leftward scroll makes right +40 and leaves left at 30.
                    if (scrollX != oldScrollX) {
                        if (oldScrollX > scrollX) {
                            // 向左滑
                            int distance = oldScrollX - scrollX;
                            pendingScrollRight += distance;
                            if (pendingScrollLeft > distance) {
                                pendingScrollLeft -= distance;
                            }
                        } else {
                            // 向右滑
                            int distance = scrollX - oldScrollX;
                            pendingScrollLeft += distance;
                            if (pendingScrollRight > distance) {
                                pendingScrollRight -= distance;
                            }
                        }
                    }
                }
            });
        }
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the tab layout's children are the tabs in page order, so child i is tab
                // i.
                TabView targetView = (TabView) tabLayout.getChildAt(position);
                // Moving from the first tab to the second, or from the last to the second-last,
                // when the target is already fully visible and there was no drag, only records the
                // position: nothing scrolls and the stack is untouched.
                if ((position == 1 && currentTabPosition == 0 && isViewFullyVisible(targetView) && !isMove)
                        || (position == (tabTitles.size() - 2) && (tabTitles.size() - 1) == currentTabPosition && isViewFullyVisible(targetView) && !isMove)) {
                    currentTabPosition = position;
                    return;
                }
                if (position != currentTabPosition) {
                    // One step is the target tab's width plus 26 dp of spacing.
                    int scrollStep = targetView.getWidth() + ScreenUtils.dip2px(getContext(), 26);
                    if (currentTabPosition > position) {
                        // 往左滑(tab下标从大到小)
                        if (tabWidthStack.size() > 0) {
                            // Pops the step pushed when this tab was left going forward, so the
                            // strip moves back by the same amount.
                            int scrollStepValue = tabWidthStack.get(tabWidthStack.size() - 1);
                            tabWidthStack.remove(tabWidthStack.size() - 1);
                            // Manual scrolling is pending, so the two totals are netted first. For
                            // example, left 120 and right 50 become left 70 and right 0. If the
                            // target is clipped, the strip scrolls by -(step + 70) and both totals
                            // reset; otherwise it scrolls by -step and keeps left at 70.
                            if ((isMove && pendingScrollLeft != 0) || pendingScrollRight != 0) {
                                isMove = false;
                                if (pendingScrollLeft > pendingScrollRight) {
                                    pendingScrollLeft = (pendingScrollLeft - pendingScrollRight);
                                    pendingScrollRight = 0;
                                    if (!isViewFullyVisible(targetView)) {
                                        tabScrollView.smoothScrollBy(-(scrollStepValue + pendingScrollLeft), 0);
                                        pendingScrollLeft = 0;
                                        pendingScrollRight = 0;
                                    } else {
                                        tabScrollView.smoothScrollBy(-scrollStepValue, 0);
                                    }
                                } else {
                                    pendingScrollRight = (pendingScrollRight - pendingScrollLeft);
                                    pendingScrollLeft = 0;
                                    if (!isViewFullyVisible(targetView)) {
                                        tabScrollView.smoothScrollBy(pendingScrollRight - scrollStepValue, 0);
                                        pendingScrollLeft = 0;
                                        pendingScrollRight = 0;
                                    } else {
                                        tabScrollView.smoothScrollBy(-scrollStepValue, 0);
                                    }
                                }
                            } else {
                                tabScrollView.smoothScrollBy(-scrollStepValue, 0);
                            }
                        } else {
                            tabScrollView.smoothScrollBy(-scrollStep, 0);
                        }
                    } else {
                        // 往右滑(tab下标从小到大)
                        if (!((tabLayout.getChildCount() - 1) == position && isViewFullyVisible(targetView) && !isMove)) {
                            tabWidthStack.add(scrollStep);
                        }
                        // Same netting as the backward case. For example, right 80 and left 30
                        // leave right 50; a clipped target then scrolls by step + 50, and a net
                        // left surplus L scrolls by step - L.
                        if ((isMove && pendingScrollLeft != 0) || pendingScrollRight != 0) {
                            isMove = false;
                            if (pendingScrollLeft > pendingScrollRight) {
                                pendingScrollLeft = (pendingScrollLeft - pendingScrollRight);
                                pendingScrollRight = 0;
                                if (!isViewFullyVisible(targetView)) {
                                    tabScrollView.smoothScrollBy(-(pendingScrollLeft - scrollStep), 0);
                                    pendingScrollLeft = 0;
                                    pendingScrollRight = 0;
                                } else {
                                    tabScrollView.smoothScrollBy(scrollStep, 0);
                                }
                            } else {
                                pendingScrollRight = (pendingScrollRight - pendingScrollLeft);
                                pendingScrollLeft = 0;
                                if (!isViewFullyVisible(targetView)) {
                                    tabScrollView.smoothScrollBy(pendingScrollRight + scrollStep, 0);
                                    pendingScrollLeft = 0;
                                    pendingScrollRight = 0;
                                } else {
                                    tabScrollView.smoothScrollBy(scrollStep, 0);
                                }
                            }
                        } else {
                            tabScrollView.smoothScrollBy(scrollStep, 0);
                        }
                    }
                }
                // Updated after every branch, so the next selection compares against this one.
                currentTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Views are found by resource name inside mContentView through ReflectResource; initListener
     * and initData both depend on these fields.
     */
    private void initView() {
        feedbackButton = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_feedback");
        onlineServiceButton = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_online_service");
        tabLayout = (YLTabLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tablayout");
        mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_viewpager");
        tabScrollView = (HorizontalScrollView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_scrollview");
    }

    @Override
    public void onPageShow() {
        onLineTimes = System.currentTimeMillis();
    }

    @Override
    public void onPageHide() {
        // Reports only after the page was resumed. The elapsed milliseconds must exceed the base
        // timeout and stay under 500000000, and they are sent as whole seconds: 65400 ms becomes
        // "65".
        if (resumed) {
            onLineTimes = System.currentTimeMillis() - onLineTimes;
            // 当超时大于500000秒（139小时），不上报
            if (onLineTimes < 500000000L && onLineTimes > timeout) {
                // The context is checked because the fragment may already be detached when it is
                // hidden.
                if(getContext()!=null){
                    StatisticsManager.getInstance().report(getContext(), "6", String.valueOf(onLineTimes / 1000));
                }
            }
        }
    }

    @Override
    public View getContentView() {
        // The layout is chosen from the static screen orientation, so a landscape and a portrait
        // layout must both define the same widget names.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_service_center_land");
        }else {
            return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_service_center");
        }
    }

    @Override
    public void initFragment() {
        initView();
        initListener();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments cannot be read, for example when none were set, the exception is
        // printed and the flag stays false.
        try {
            showCloseButton = getArguments().getBoolean("is_show_close_btn");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs are built once the view exists (it has no window yet, so isVisible() is still
        // false here).
        initData();
    }
}
