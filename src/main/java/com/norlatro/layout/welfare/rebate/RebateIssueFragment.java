/*
 * A three-tab pager for one gear's issue records: pending, succeeded and failed. onCreateView
 * pairs each visible tab view with a child page and hands the role, gear and server to each page.
 * It can hide the pending tab and opens on the failed tab when there are failures. tabLayouts,
 * tabTexts and tabIndicators are indexed like the pager's pages. selectTab restyles the tabs from
 * the pager listener, and onClick maps a tapped tab back to its page.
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
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.FragmentListPagerAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 返利档位的发放详情：待发放（RebateIssueListFragment）、发放成功（RebateUnclaimedFragment）、
 * 发放失败（RebateClaimedFragment，可一键重新发放）三个列表，标签在上、列表在下可左右切换。
 * 参数：角色、档位、区服（BUNDLE_KEY_*），失败条数 KEY_FAIL_COUNT（显示在“发放失败”标签上，大于 0 时先打开该标签），
 * 是否有待发放 KEY_SHOW_PENDING（没有时不显示待发放标签）。
 */
public class RebateIssueFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    public static final String BUNDLE_KEY_ROLE_ID = RebateIssueKeys.ROLEID;
    public static final String BUNDLE_KEY_GEAR_ID = RebateIssueKeys.GEARID;
    public static final String BUNDLE_KEY_SERVER_ID = RebateIssueKeys.SERVERID;
    public static final String KEY_FAIL_COUNT = "KEY_FAIL_COUNT";
    public static final String KEY_SHOW_PENDING = "KEY_SHOW_PENDING";

    private ViewPager mViewPager;
    /** 显示的标签，与翻页的页一一对应 */
    private final List<View> tabLayouts = new ArrayList<>();
    private final List<TextView> tabTexts = new ArrayList<>();
    private final List<ImageView> tabIndicators = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_issue_mainlist");
        initBaseView();
        setTitleText("发放详情");
        mViewPager = (ViewPager) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_issue_viewpager");

        Bundle args = getArguments();
        int failCount = args.getInt(KEY_FAIL_COUNT);
        // Defaults to true, so the pending tab shows unless the caller passes false.
        boolean showPending = args.getBoolean(KEY_SHOW_PENDING, true);
        // Index i of names and pages matches the view ids ending in i + 1.
        String[] names = {"待发放", "发放成功", "发放失败" + StringUtils.formatCountWithParens(failCount)};
        // New page instances are built on every onCreateView.
        Fragment[] pages = {new RebateIssueListFragment(), new RebateUnclaimedFragment(), new RebateClaimedFragment()};
        List<Fragment> fragments = new ArrayList<>();
        // Cleared because onCreateView can run again on the same instance, and stale views would
        // misalign the indexes.
        tabLayouts.clear();
        tabTexts.clear();
        tabIndicators.clear();
        for (int i = 0; i < pages.length; i++) {
            View tab = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_issue_tab_" + (i + 1));
            // A hidden pending tab gets no page and no list entry, so pager position 0 then means
            // the succeeded tab.
            if (i == 0 && !showPending) {
                tab.setVisibility(View.GONE);
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_ROLE_ID, args.getString(BUNDLE_KEY_ROLE_ID));
            bundle.putInt(BUNDLE_KEY_GEAR_ID, args.getInt(BUNDLE_KEY_GEAR_ID));
            bundle.putString(BUNDLE_KEY_SERVER_ID, args.getString(BUNDLE_KEY_SERVER_ID));
            // Each child gets its own bundle with the role, gear and server copied from this
            // page's arguments.
            pages[i].setArguments(bundle);
            fragments.add(pages[i]);
            TextView text = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_issue_tab_" + (i + 1));
            text.setText(names[i]);
            tab.setOnClickListener(this);
            tabLayouts.add(tab);
            tabTexts.add(text);
            tabIndicators.add((ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_iv_issue_tab_" + (i + 1)));
        }
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager());
        // An empty title list is passed because the tab labels come from the layout views.
        adapter.setFragments(fragments, new ArrayList<String>());
        // A limit of 3 keeps every page alive while the user swipes between them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // 有发放失败的记录时先看失败列表
        int first = failCount > 0 ? fragments.size() - 1 : 0;
        // E.g. with failures and the pending tab shown this opens page 2; with the pending tab
        // hidden it opens page 1.
        mViewPager.setCurrentItem(first);
        // Styles the tabs directly for the first page, rather than waiting for the page-change
        // listener.
        selectTab(first);

        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListPagerAdapter) mViewPager.getAdapter()).clear();
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        return mContentView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabTexts.size(); i++) {
            boolean selected = i == position;
            // The selected tab gets the first color at 16sp and a visible indicator; the others
            // get the second color at 14sp.
            tabTexts.get(i).setTextColor(selected ? 0xFF4894FF : 0xFF969EB7);
            tabTexts.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 16 : 14);
            tabIndicators.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tab that was hidden is never added to tabLayouts, so indexOf gives -1 for unknown
        // views and the click is ignored.
        int index = tabLayouts.indexOf(v);
        if (index >= 0) {
            mViewPager.setCurrentItem(index);
        }
    }
}
