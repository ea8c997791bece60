/*
 * Checks the welfare tab's activity list and its paging. The test adds activities to the server
 * before logging in, opens the panel, taps the tab at WELFARE and reads rows through the adapter
 * of the child fragment's ListView. A pull-up gesture on the PullToRefreshLayout must then fetch
 * page 2 from WELFARE_CENTER and end the list with a no-more footer.
 */
package com.norlatro.layout.welfare;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.Host;
import platform.Welfare;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The panel's welfare tab (WelfareFragment, WelfareRebateListFragment) from a login. */
@RunWith(RobolectricTestRunner.class)
public class WelfareListTest {

    /**
     * Position of the welfare item in the menu body and in the pager adapter.
     */
    private static final int WELFARE = 5;

    private SdkHost host;
    private Float$TransPluginActivity panel;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void activitiesLoadAndPage() {
        // 22 more activities make the list longer than one page of 20, so a second page has to be
        // fetched.
        for (int i = 4; i <= 25; i++) {
            host.server.welfares.add(new Welfare(i, "活动" + i, "长期活动", "充值返利", false));
        }
        host.loggedInWithBall("welfareplayer", "secret123");
        panel = host.openPanel();
        ((LinearLayout) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(WELFARE).performClick();
        Host.await(() -> tab().mChildFragment.mContentView != null);
        View page = tab().mChildFragment.mContentView;
        ListView list = (ListView) find(page, "mixsdk_lv_listview");
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        shadowOf(list).populateItems();
        assertEquals("首充返利", text(list.getChildAt(0), "mixsdk_tv_welfare_name").trim());
        assertEquals("充值返利", text(list.getChildAt(0), "mixsdk_tv_welfare_type"));

        PullToRefreshLayout refresh = (PullToRefreshLayout) find(page, "mixsdk_rlay_refresh_view_body");
        // Scrolls to the last loaded row so the layout sees the list at its end; the one-second
        // pass lets the scroll settle before the drag.
        list.setSelection(19);
        Host.pass(1000);
        // Presses at y 300 and moves to 150, an upward drag that asks for the next page.
        SdkHost.touch(refresh, 100, 300, 100, 150, 100, 150);
        // The adapter count includes footers, so every activity plus the no-more footer gives size
        // + 1.
        Host.await(() -> list.getAdapter().getCount() == host.server.welfares.size() + 1);
        assertEquals("2", host.server.last("WELFARE_CENTER").param("page"));
        assertEquals("the no-more footer after the last page", 1, list.getFooterViewsCount());
    }

    private BaseViewPagerFragment tab() {
        ViewPager pager = (ViewPager) SdkHost.view(panel, "mixsdk_float_view_pager");
        return (BaseViewPagerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(WELFARE);
    }

    private View find(View parent, String idName) {
        return parent.findViewById(panel.getResources().getIdentifier(idName, "id", panel.getPackageName()));
    }

    private String text(View parent, String idName) {
        return ((TextView) find(parent, idName)).getText().toString();
    }
}
