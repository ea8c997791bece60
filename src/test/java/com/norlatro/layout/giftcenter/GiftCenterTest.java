/*
 * Tests the gift tab of the floating panel for a logged-in player whose phone is bound. openGifts
 * creates the account if needed, logs in with the float ball, opens the panel, clicks menu item 1
 * and waits for the list to load. The server's gifts map decides what the list shows, and the
 * tests change it before or between loads. Rows are read through row(), which makes Robolectric
 * lay the list out. top() reads the gift tab's fragment stack to tell which page is in front, and
 * id() resolves view names at runtime.
 */
package com.norlatro.layout.giftcenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.dialog.afterlogin.GiftKeyDialog;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.Gift;
import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel's gift centre (MenuFragment, GiftCenterFragment, GiftDetailFragment) from a login. */
@RunWith(RobolectricTestRunner.class)
public class GiftCenterTest {

    private SdkHost host;
    /**
     * Set by openGifts and null until it runs, like list.
     */
    private Float$TransPluginActivity panel;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** A player with a bound phone opens the gift tab. */
    private void openGifts() {
        // The guard keeps an account a test created beforehand, with its gift keys, from being
        // replaced.
        if (!host.server.accounts.containsKey("giftplayer")) {
            host.server.addAccount("giftplayer", "secret123", "13800000001");
        }
        host.loggedInWithBall("giftplayer", "secret123");
        panel = host.openPanel();
        ((LinearLayout) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(1).performClick();
        list = (ListView) SdkHost.view(panel, "mixsdk_gift_center_list");
        // The list loads asynchronously, so this waits for at least one row.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test
    public void claimShowsTheCodeAndUpdatesTheListAndTheDetailPageGoesBack() {
        openGifts();
        assertEquals("新手礼包", text(row(0), "mixsdk_gift_title"));
        assertEquals("领  取", text(row(0), "mixsdk_gift_receive"));
        assertEquals("剩余：100%", text(row(0), "mixsdk_gift_percent"));

        // Claiming sends a request; the dialog that follows must show exactly the key the server
        // stored for gift 1001 on this account.
        row(0).findViewById(id("mixsdk_gift_receive")).performClick();
        Host.await(() -> SdkHost.shown() instanceof GiftKeyDialog);
        String key = host.server.accounts.get("giftplayer").giftKeys.get("1001");
        assertEquals(key, ((TextView) SdkHost.view(SdkHost.shown(), "mixsdk_gift_key_tv_key")).getText().toString());
        SdkHost.click(SdkHost.shown(), "mixsdk_gift_key_tv_close");
        // Closing the key dialog refreshes the row: its button turns to claimed and the remaining
        // stock drops from 100% to 99%.
        Host.await(() -> "已领取".equals(text(row(0), "mixsdk_gift_receive")));
        assertEquals("剩余：99%", text(row(0), "mixsdk_gift_percent"));

        shadowOf(list).performItemClick(1);
        Host.await(() -> top() instanceof GiftDetailFragment && "每日礼包".equals(text(top().getView(), "mixsdk_gift_detail_title")));
        assertEquals("剩余：6%", text(top().getView(), "mixsdk_gift_detail_percent"));
        ((GiftDetailFragment) top()).mImgBack.performClick();
        // 400 ms lets the back transition finish before the stack is checked.
        Host.pass(400);
        assertTrue(top() instanceof GiftCenterFragment);
    }

    /** The game's three gifts and 22 more: a first page of 20 and a second of 5. */
    private void openManyGifts() {
        for (int i = 0; i < 22; i++) {
            // Adds ids "20" to "221", each with 10 of 10 left; with the three fixture gifts that
            // makes 25, a page of 20 and a page of 5.
            host.server.gifts.put("2" + i, new Gift("2" + i, "活动礼包" + i, "金币x" + i, "2099-12-31", "兑换码处输入", 10, 10));
        }
        openGifts();
    }

    @Test
    public void theListPagesAndRefreshes() {
        openManyGifts();
        assertEquals(20, list.getAdapter().getCount());
        PullToRefreshLayout refresh = (PullToRefreshLayout) SdkHost.view(panel, "mixsdk_rlay_refresh_view_body");
        // Scrolls to the last loaded row and lets the list settle, so the upward drag that follows
        // counts as a pull at the bottom.
        list.setSelection(19);
        Host.pass(1000);
        SdkHost.touch(refresh, 100, 300, 100, 150, 100, 150);
        Host.await(() -> "2".equals(host.server.last("GIFT_LIST").param("page")));
        // 26 is the 25 gifts plus the no-more footer, which the list's adapter counts as a row.
        Host.await(() -> list.getAdapter().getCount() == 26);
        assertEquals("the last row is the no-more footer", 1, list.getFooterViewsCount());

        // With gift 1001 removed, a refresh starts again from page one, so the daily gift is first
        // and the count is back to one page of 20.
        host.server.gifts.remove("1001");
        refresh.autoRefresh();
        Host.await(() -> "每日礼包".equals(text(row(0), "mixsdk_gift_title")));
        assertEquals("the first page again", 20, list.getAdapter().getCount());
    }

    @Test
    public void aRefreshThatFindsNoGiftsEmptiesTheList() {
        openManyGifts();
        host.server.gifts.clear();
        PullToRefreshLayout refresh = (PullToRefreshLayout) SdkHost.view(panel, "mixsdk_rlay_refresh_view_body");
        refresh.autoRefresh();
        // Waits until the layout has left the refreshing state, whatever the result.
        Host.await(() -> refresh.getState() != PullToRefreshLayout.REFRESHING);
        assertEquals("the list view was told its rows are gone", 0, list.getCount());
    }

    @Test
    public void anEmptyGiftAsksToContactServiceAndClaimsNothing() {
        openGifts();
        row(2).findViewById(id("mixsdk_gift_receive")).performClick();
        // The empty gift changes its button locally and opens a dialog; closing that dialog sends
        // no claim.
        assertEquals("补货申请", text(row(2), "mixsdk_gift_receive"));
        assertEquals("你来迟了，礼包已经领完了\n请联系客服申请补货",
                ((TextView) SdkHost.view(SdkHost.shown(), "mixsdk_common_tv_message")).getText().toString());
        SdkHost.click(SdkHost.shown(), "mixsdk_common_tv_right");
        assertNull(SdkHost.shown());
        assertNull(host.server.last("GIFT_CLAIM"));
    }

    @Test
    public void aClaimTheServerRefusesShowsItsMessage() {
        openGifts();
        // Stock runs out only on the server, so the list still offers the claim and the refusal
        // comes from the server's reply.
        host.server.gifts.get("1002").left = 0;
        row(1).findViewById(id("mixsdk_gift_receive")).performClick();
        Host.await(() -> host.server.last("GIFT_CLAIM") != null && "礼包已经领完了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!(SdkHost.shown() instanceof GiftKeyDialog));
    }

    @Test
    public void myGiftsListTheCodesClaimed() {
        // The account and its claimed key exist before openGifts, whose guard keeps them.
        host.server.addAccount("giftplayer", "secret123", "13800000001").giftKeys.put("1002", "DAILY-0001");
        openGifts();
        // The right-hand button of the tab's title opens the page of claimed gifts.
        tab().mChildFragment.mTvRight.performClick();
        Host.await(() -> top() instanceof GiftFragment && top().getView() != null);
        ListView mine = (ListView) top().getView().findViewById(id("mixsdk_lv_listview"));
        Host.await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0);
        shadowOf(mine).populateItems();
        assertEquals("每日礼包", text(mine.getChildAt(0), "mixsdk_tv_row_title"));
        assertEquals("礼包码：DAILY-0001", text(mine.getChildAt(0), "mixsdk_tv_row_extra"));
    }

    private View row(int position) {
        shadowOf(list).populateItems();
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private BaseViewPagerFragment tab() {
        ViewPager pager = (ViewPager) SdkHost.view(panel, "mixsdk_float_view_pager");
        return (BaseViewPagerFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
    }

    /** The page on top of the gift tab's stack. */
    private Fragment top() {
        return tab().mFragments.get(tab().mIndex);
    }

    private String text(View parent, String idName) {
        return ((TextView) parent.findViewById(id(idName))).getText().toString();
    }

    private int id(String idName) {
        // Ids are looked up by name in the panel's package; an unknown name gives 0 and
        // findViewById then returns null.
        return panel.getResources().getIdentifier(idName, "id", panel.getPackageName());
    }
}
