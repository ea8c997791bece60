/*
 * Tests the user-centre panel opened from the ball. It covers the menu row of MainMenuItemView
 * buttons, the ViewPager of fragments behind it, the requests the server receives while pages are
 * chosen, and how the panel closes. Each position in the menu row matches the page at the same
 * index of the pager. Reports are read back from host.server.received through statistic, which
 * returns the newest STATISTICS request of a given kind, so an assertion sees the latest value
 * sent.
 */
package com.norlatro.layout.activity;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.giftcenter.MenuFragment;
import com.norlatro.layout.profile.edit.ToolFragment;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.web.h5.WebFragment;
import com.norlatro.layout.web.integral.TitledWebFragment;
import com.norlatro.layout.welfare.rebate.WelfareFragment;
import com.norlatro.layout.widget.MainMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.Host;
import platform.Request;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user-centre panel (Float$TransPluginActivity) opened from the ball after a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatPanelTest {

    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void menuPagesSwitchingAndClosing() throws Exception {
        host.loggedInWithBall("panelplayer", "secret123");
        Float$TransPluginActivity panel = host.openPanel();
        // The row is read child by child, collecting each button's title and whether its red dot
        // is visible.
        LinearLayout menu = (LinearLayout) SdkHost.view(panel, "mixsdk_float_main_menuitem_body");
        List<String> names = new ArrayList<>();
        List<Boolean> dots = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            MainMenuItemView button = (MainMenuItemView) menu.getChildAt(i);
            names.add(button.getTvTitle().getText().toString());
            dots.add(button.getIvRedView().getVisibility() == View.VISIBLE);
        }
        assertEquals("[大厅, 礼包, 积分, 资讯, 论坛, 福利, 我的, 客服]", names.toString());
        assertEquals("unclaimed gifts and open activities", "[false, true, false, false, false, true, false, false]", dots.toString());
        // The pager's adapter is asked for the page at every position, so the page type behind
        // each menu entry can be compared in order.
        ViewPager pager = (ViewPager) SdkHost.view(panel, "mixsdk_float_view_pager");
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        assertEquals(java.util.Arrays.asList(WebFragment.class, MenuFragment.class, TitledWebFragment.class,
                WebFragment.class, WebFragment.class, WelfareFragment.class, ToolFragment.class,
                com.norlatro.layout.feedback.ChatFragment.class), pages);
        // Opening the panel already counts the first page, as menu code 1.
        assertEquals("the first page is counted on open", "1", statistic("menu").param("code"));

        Thread.sleep(1100); // the pages time their stay by the clock: a second or less is not reported
        menu.getChildAt(1).performClick();
        // Choosing the second entry sends a menu statistic with code 3, a duration statistic for
        // the page left, and an event report; the wait holds until all three are seen.
        Host.await(() -> host.server.last("EVENT_REPORT") != null && statistic("duration") != null
                && "3".equals(statistic("menu").param("code")));
        assertEquals(1, pager.getCurrentItem());
        // Switching also moves the highlight colour of the title from entry 0 to entry 1, hides
        // entry 1's dot and stores dot tag "0" for that entry in the session's float info.
        assertEquals(0xFF4894FF, ((MainMenuItemView) menu.getChildAt(1)).getTvTitle().getCurrentTextColor());
        assertEquals(0xFF666666, ((MainMenuItemView) menu.getChildAt(0)).getTvTitle().getCurrentTextColor());
        assertEquals("2", host.server.last("EVENT_REPORT").param("type"));
        assertEquals("the hall's time on screen", "1", statistic("duration").param("code"));
        assertEquals(View.GONE, ((MainMenuItemView) menu.getChildAt(1)).getIvRedView().getVisibility());
        assertEquals("0", UserSession.getFloatInfo().getFloatBallAnother().get(1).getDotTag());

        // Back on the main pages closes the panel at once.
        panel.onBackPressed();
        assertTrue(host.panelEnds());
    }

    @Test
    public void theLastPagesTimeIsReportedWhenThePanelCloses() throws Exception {
        List<Map<String, Object>> menu = host.server.menu;
        // Moving the first menu entry to the end before login makes the last pager index hold that
        // page. Choosing it and then closing the panel must still report its time on screen, with
        // code 1.
        menu.add(menu.remove(0));
        host.loggedInWithBall("lastpage", "secret123");
        Float$TransPluginActivity panel = host.openPanel();
        panel.setIndexSelected(menu.size() - 1);
        Host.await(() -> true);
        Thread.sleep(1100); // the pages time their stay by the clock: a second or less is not reported
        // Clicking the decor view closes the panel, and the duration report for the page on screen
        // arrives afterwards, hence the wait.
        SdkHost.view(panel, "mixsdk_float_layout_decor_view").performClick();
        assertTrue(host.panelEnds());
        Host.await(() -> statistic("duration") != null && "1".equals(statistic("duration").param("code")));
    }

    @Test
    public void choosingWelfareIsCounted() {
        host.loggedInWithBall("welfarecount", "secret123");
        Float$TransPluginActivity panel = host.openPanel();
        ((LinearLayout) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(5).performClick();
        // Choosing index 5, the welfare entry, must be counted as menu code 7.
        Host.await(() -> "7".equals(statistic("menu").param("code")));
    }

    @Test
    public void closingWaitsForAPageGoingBack() {
        host.loggedInWithBall("navigating", "secret123");
        Float$TransPluginActivity panel = host.openPanel();
        // A child page pushed and then popped starts a slide back. While it runs, back is refused;
        // after 400 ms of host time, back closes the panel.
        panel.goChildFragmentForword(new android.support.v4.app.Fragment());
        Host.await(() -> true);
        panel.goChildFragmentBack();
        panel.onBackPressed();
        assertFalse("refused while the page slides back", host.panelEnds());
        Host.pass(400);
        panel.onBackPressed();
        assertTrue(host.panelEnds());
    }

    @Test
    public void aPageRemovedFromTheMiddleOfAStackLeavesTheNextOneShowing() {
        host.loggedInWithBall("stack", "secret123");
        Float$TransPluginActivity panel = host.openPanel();
        ViewPager pager = (ViewPager) SdkHost.view(panel, "mixsdk_float_view_pager");
        // The hall page at pager index 0 has its own adapter and ViewPager, onto which child pages
        // are pushed.
        BaseViewPagerFragment hall = (BaseViewPagerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        android.support.v4.app.Fragment middle = new android.support.v4.app.Fragment();
        ListFragment top = new ListFragment();
        panel.goChildFragmentForword(middle);
        Host.await(middle::isAdded);
        panel.goChildFragmentForword(top);
        Host.await(top::isAdded);
        // With hall, middle and top at indexes 0, 1 and 2, removing middle shifts top down to
        // index 1, where it stays added and current.
        hall.mPagerAdapter.removeFragment(middle);
        Host.await(() -> true);
        assertFalse(middle.isAdded());
        assertTrue(top.isAdded());
        assertEquals(1, hall.mViewPager.getCurrentItem());
    }

    /** The last STATISTICS request of that kind. */
    private Request statistic(String kind) {
        // The list grows as requests arrive, so it is scanned under its own lock, from the end, so
        // that the newest matching request is returned.
        synchronized (host.server.received) {
            for (int i = host.server.received.size() - 1; i >= 0; i--) {
                Request request = host.server.received.get(i);
                if (request.name.equals("STATISTICS") && kind.equals(request.param("kind"))) {
                    return request;
                }
            }
        }
        return null;
    }
}
