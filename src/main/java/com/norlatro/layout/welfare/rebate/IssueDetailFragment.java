/*
 * Shows three TitleListFragment pages in a ViewPager, one for each status value (0, 1 and 3),
 * under a row of three tabs whose styling follows the selected page. open() packs the gear, role
 * and server ids into arguments and pushes the fragment through the plugin activity. onCreateView
 * inflates the layout for the configured orientation, then runs initView, initData and
 * initListener in that order. The views must be found before the pager gets its adapter, and
 * before listeners are attached to them. lazyLoad then moves the pager to the third page, which
 * initView has already highlighted.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.FragmentListPagerAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;

import java.util.ArrayList;
import java.util.List;

public class IssueDetailFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    private TextView pendingTabText, reviewedTabText, issuedTabText;
    private ImageView pendingTabIndicator, reviewedTabIndicator, issuedTabIndicator;
    private LinearLayout pendingTabLayout, reviewedTabLayout, issuedTabLayout;
    private ViewPager mViewPager;
    /**
     * Copied from the arguments in initData and passed unchanged into every child page's
     * arguments.
     */
    String roleId;
    String serverId;
    int gearId;
    /**
     * The child pages in pager order; indexes 0, 1 and 2 match the pending, reviewed and issued
     * tabs and the positions handled in onPageSelected and onClick.
     */
    List<Fragment> fragments;

    public IssueDetailFragment() {
        super();
    }

    /**
     * Stores the three values under the same keys that initData reads back. The fragment is then
     * shown through goChildFragmentForword rather than through a transaction made in this class.
     */
    public static void open(Float$TransPluginActivity pluginActivity, int gearId, String roleId, String serverId) {
        IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_DangWeiID", gearId);
        bundle.putString("KEY_JueSeID", roleId);
        bundle.putString("KEY_QuFuID", serverId);
        fragment.setArguments(bundle);
        pluginActivity.goChildFragmentForword(fragment);
    }

    /**
     * Puts all three tabs in the inactive style: hidden indicator, inactive color and 14sp text.
     * Callers then restyle only the selected tab (active color, 16sp, visible indicator), so one
     * tab at most looks selected.
     */
    private void resetTabStyles() {
        pendingTabIndicator.setVisibility(View.INVISIBLE);
        pendingTabText.setTextColor(0xFF969EB7);
        pendingTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        reviewedTabIndicator.setVisibility(View.INVISIBLE);
        reviewedTabText.setTextColor(0xFF969EB7);
        reviewedTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        issuedTabIndicator.setVisibility(View.INVISIBLE);
        issuedTabText.setTextColor(0xFF969EB7);
        issuedTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * Throws if the fragment was made without open(), because getArguments then returns null. It
     * must run after initView, since it sets the adapter on mViewPager.
     */
    private void initData() {
        fragments = new ArrayList<Fragment>();
        Bundle bundle = getArguments();
        gearId = bundle.getInt("KEY_DangWeiID");
        roleId = bundle.getString("KEY_JueSeID");
        serverId = bundle.getString("KEY_QuFuID");
        FragmentListPagerAdapter mListPagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());

        // Each page gets its own Bundle with a distinct status value and the same three ids;
        // TitleListFragment reads these keys in its own initData.
        TitleListFragment fragment0 = new TitleListFragment();
        Bundle bundle0 = new Bundle();
        bundle0.putInt("KEY_FaFangZhuangTai", 0);
        bundle0.putInt("KEY_DangWeiID", gearId);
        bundle0.putString("KEY_JueSeID", roleId);
        bundle0.putString("KEY_QuFuID", serverId);
        fragment0.setArguments(bundle0);
        fragments.add(fragment0);

        TitleListFragment fragment1 = new TitleListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("KEY_FaFangZhuangTai", 1);
        bundle1.putInt("KEY_DangWeiID", gearId);
        bundle1.putString("KEY_JueSeID", roleId);
        bundle1.putString("KEY_QuFuID", serverId);
        fragment1.setArguments(bundle1);
        fragments.add(fragment1);

        TitleListFragment fragment2 = new TitleListFragment();
        Bundle bundle2 = new Bundle();
        // The third page uses status 3, not 2, so pager position 2 maps to status 3.
        bundle2.putInt("KEY_FaFangZhuangTai", 3);
        bundle2.putInt("KEY_DangWeiID", gearId);
        bundle2.putString("KEY_JueSeID", roleId);
        bundle2.putString("KEY_QuFuID", serverId);
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);
        mListPagerAdapter.setFragments(fragments, new ArrayList<String>());
        // A limit of 3 is more than the two other pages, so ViewPager keeps every page's fragment
        // view alive while switching tabs, and each list keeps its loaded entries.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mListPagerAdapter);
    }

    private void initListener() {
        pendingTabLayout.setOnClickListener(this);
        reviewedTabLayout.setOnClickListener(this);
        issuedTabLayout.setOnClickListener(this);
        // Back clears the pager adapter first and then asks the plugin activity to pop this child
        // fragment. The cast relies on the adapter set in initData.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListPagerAdapter) mViewPager.getAdapter()).clear();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Restyles the tabs on every page change, whether by swiping or by setCurrentItem from
            // onClick or lazyLoad. A position outside 0 to 2 leaves every tab inactive.
            @Override
            public void onPageSelected(int position) {
                resetTabStyles();
                if (position == 0) {
                    pendingTabText.setTextColor(0xFF4894FF);
                    pendingTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    pendingTabIndicator.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    reviewedTabText.setTextColor(0xFF4894FF);
                    reviewedTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    reviewedTabIndicator.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    issuedTabText.setTextColor(0xFF4894FF);
                    issuedTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    issuedTabIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds every widget by name inside mContentView through ReflectResource, so onCreateView must
     * set mContentView first.
     */
    private void initView() {
        mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).
                getWidgetView(mContentView, "mixsdk_viewpager");
        pendingTabLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_viewpage_tab_1");
        reviewedTabLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_viewpage_tab_2");
        issuedTabLayout = (LinearLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_viewpage_tab_3");

        pendingTabText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_tab_dsh");
        reviewedTabText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_tab_ysh");
        issuedTabText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_tab_yff");

        pendingTabIndicator = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_tab_dsh");
        reviewedTabIndicator = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_tab_ysh");
        issuedTabIndicator = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_tab_yff");
        // The pager is still on page 0 here, but the third tab is highlighted ahead of time to
        // match the page that lazyLoad selects.
        resetTabStyles();
        issuedTabText.setTextColor(0xFF4894FF);
        issuedTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        issuedTabIndicator.setVisibility(View.VISIBLE);
        setTitleText("发放详情");
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Selects the third page, status 3, when the base class triggers the lazy load.
        mViewPager.setCurrentItem(2);
    }

    @Override
    public void onClick(View v) {
        // The tab layouts' view ids decide the page; a view that matches none of them is ignored.
        int tabId = v.getId();
        if (tabId == pendingTabLayout.getId()) {
            mViewPager.setCurrentItem(0);
        } else if (tabId == reviewedTabLayout.getId()) {
            mViewPager.setCurrentItem(1);
        } else if (tabId == issuedTabLayout.getId()) {
            mViewPager.setCurrentItem(2);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The landscape and portrait layouts must both contain every widget name that initView
        // looks up.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND){
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_title_mainlist_land");
        }else{
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_title_mainlist");
        }
        // Each init step uses views or the adapter set up by the step before it, so this order is
        // fixed.
        initBaseView();
        initView();
        initData();
        initListener();
        return mContentView;
    }
}
