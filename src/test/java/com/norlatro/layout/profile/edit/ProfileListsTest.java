/*
 * Opens the lists behind the personal page's rows and checks their paging and filtering against
 * data seeded on the test server. The lists are usable vouchers, used or expired ones, exclusive
 * coins per game, and trading records by date range. Each test logs in fresh and seeds the account
 * or the server's orders. It then reaches a list through personal, which also stores the fragment
 * stack in pages. loaded waits out the pull-to-refresh layout and lays out the rows, so text() and
 * rows() read what the list shows.
 */
package com.norlatro.layout.profile.edit;

import android.widget.ListView;

import com.norlatro.layout.widget.refresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import platform.Account;
import platform.Host;
import platform.Order;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.pickDate;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.view;

/** The personal page's lists: vouchers (usable, paged, and the invalid ones), exclusive coins, trading records. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListsTest {

    private SdkHost host;
    private Account account;
    /**
     * Set by personal(); later calls to pages.top find the list pages pushed on top of it.
     */
    private PanelPages pages;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
        host.loggedInWithBall("player1", "secret1");
        account = host.server.accounts.get("player1");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private PersonalCenterFragment personal() {
        pages = PersonalCenterTest.personal(host);
        return pages.top(PersonalCenterFragment.class);
    }

    /** The rows the list shows, once its first page has come. */
    private static ListView loaded(android.support.v4.app.Fragment page) {
        ListView list = (ListView) view(page, "mixsdk_lv_listview");
        PullToRefreshLayout refresh = (PullToRefreshLayout) view(page, "mixsdk_rlay_refresh_view_body");
        // A list counts as loaded once its refresh layout has left the REFRESHING state.
        Host.await(() -> refresh.getState() != PullToRefreshLayout.REFRESHING);
        Host.pass(1000);
        // populateItems lays out the rows so their views can be read by id.
        shadowOf(list).populateItems();
        return list;
    }

    private static int rows(ListView list) {
        // Footer views, such as the load-more row, are included in getCount, so they are
        // subtracted to leave only data rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void vouchersPageOnAndTheInvalidOnesShowApart() {
        long later = System.currentTimeMillis() / 1000 + 86400;
        // 22 usable vouchers make one page of 20 plus 2 more on the next page.
        for (int i = 1; i <= 22; i++) {
            PersonalCenterTest.voucher(account, "代金券" + i, "1", later);
        }
        // One used and one expired voucher form the invalid list of two.
        PersonalCenterTest.voucher(account, "已用券", "3", later);
        PersonalCenterTest.voucher(account, "过期券", "1", later - 2 * 86400);
        click(personal(), "mixsdk_llay_item_voucher");
        VoucherFragment vouchers = pages.top(VoucherFragment.class);
        ListView list = loaded(vouchers);
        // The first page holds 20 of the 22.
        assertEquals(20, rows(list));
        assertEquals("代金券1", text(vouchers, "mixsdk_tv_name"));
        // The minimum of 50 set by voucher shows as 满50元可用.
        assertEquals("满50元可用", text(vouchers, "mixsdk_tv_minimum"));

        PanelPages.pullUp((PullToRefreshLayout) view(vouchers, "mixsdk_rlay_refresh_view_body"), list);
        // Pulling up fetches the last two rows; the one footer that stays is not counted by rows.
        Host.await(() -> rows(list) == 22 && list.getFooterViewsCount() == 1);

        // no role reported yet: the invalid list asks for all servers
        click(vouchers, "mixsdk_tv_right");
        UnusedVoucherFragment invalid = pages.top(UnusedVoucherFragment.class);
        ListView invalidList = loaded(invalid);
        // Used and expired vouchers both appear here, with the used one found first.
        assertEquals(2, rows(invalidList));
        assertEquals("已用券", text(invalid, "mixsdk_tv_name"));
    }

    @Test
    public void theInvalidVouchersPageAgainAfterARefreshAndARefreshFindingNoneEmptiesTheList() {
        // 22 used vouchers, so the invalid list also has a second page of 2.
        for (int i = 1; i <= 22; i++) {
            PersonalCenterTest.voucher(account, "已用券" + i, "3", System.currentTimeMillis() / 1000 + 86400);
        }
        click(personal(), "mixsdk_llay_item_voucher");
        click(pages.top(VoucherFragment.class), "mixsdk_tv_right");
        UnusedVoucherFragment invalid = pages.top(UnusedVoucherFragment.class);
        ListView list = loaded(invalid);
        PullToRefreshLayout refresh = (PullToRefreshLayout) view(invalid, "mixsdk_rlay_refresh_view_body");
        PanelPages.pullUp(refresh, list);
        Host.await(() -> rows(list) == 22);
        refresh.autoRefresh();
        // A refresh drops the second page and shows only the first 20 again.
        assertEquals(20, rows(loaded(invalid)));
        // Scrolls to the last row so the next pull-up counts as reaching the end of the list.
        list.setSelection(list.getCount() - 1);
        Host.pass(100);
        PanelPages.pullUp(refresh, list);
        Host.await(() -> rows(list) == 22 && list.getFooterViewsCount() == 1);

        refresh.autoRefresh();
        assertEquals(20, rows(loaded(invalid)));
        // With the account emptied, the next refresh returns no rows.
        account.vouchers.clear();
        refresh.autoRefresh();
        Host.await(() -> refresh.getState() != PullToRefreshLayout.REFRESHING);
        // A count of 0 means both the rows and the footer are gone.
        assertEquals("the list view was told its rows are gone", 0, list.getCount());
    }

    @Test
    public void exclusiveCoinsListEachGame() {
        // Each game becomes one row; coins are doubles, so 30 reads 30.0, followed by a trailing
        // space.
        account.gameCoins.add(PersonalCenterTest.coin("星辰", 30));
        account.gameCoins.add(PersonalCenterTest.coin("远航", 8));
        click(personal(), "mixsdk_llay_item_exclusive_gold");
        ExclusiveGoldFragment coins = pages.top(ExclusiveGoldFragment.class);
        ListView list = loaded(coins);
        assertEquals(2, rows(list));
        assertEquals("星辰", text(coins, "mixsdk_tv_item_gname"));
        assertEquals("30.0 ", text(coins, "mixsdk_tv_item_coin_num"));
    }

    private void order(String id, String product, int daysAgo, boolean paid) {
        // Each order costs 6 and belongs to player1; created is in epoch seconds, daysAgo days
        // before now.
        Order order = new Order(id, "player1", 6);
        order.productName = product;
        order.payName = "支付宝";
        order.created = System.currentTimeMillis() / 1000 - daysAgo * 86400L;
        order.paid = paid;
        host.server.orders.put(id, order);
    }

    private static Calendar daysAgo(int days) {
        // Today moved back by the given number of days; a negative value gives a future day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private TradingCenterFragment trading() {
        // Orders are 1, 3 and 10 days old: the default range holds the first two, and a 12-day
        // range holds all three.
        order("o-1", "60钻石", 1, true);
        order("o-2", "月卡", 3, false);
        order("o-3", "礼包", 10, true);
        click(personal(), "mixsdk_rlay_item_trading_center");
        return pages.top(TradingCenterFragment.class);
    }

    @Test
    public void tradingRecordsOfTheWeekThenOfALongerRange() {
        TradingCenterFragment records = trading();
        ListView list = loaded(records);
        assertEquals(2, rows(list));
        assertEquals("60钻石", text(records, "mixsdk_tv_recharge_product"));
        // The top row is the paid order from one day ago.
        assertEquals("已支付", text(records, "mixsdk_tv_recharge_status"));

        click(records, "mixsdk_tv_start_time");
        pickDate(SdkHost.shown(), daysAgo(12));
        // Changing the start sends a second TRADING_RECORDS request. received is copied before
        // filtering because the server may add to it meanwhile.
        Host.await(() -> new ArrayList<>(host.server.received).stream().filter(r -> r.name.equals("TRADING_RECORDS")).count() == 2);
        assertEquals(3, rows(loaded(records)));
    }

    @Test
    public void aFutureDayOrAStartAfterTheEndIsRefused() {
        TradingCenterFragment records = trading();
        loaded(records);
        // Kept so the test can check that a refused start leaves the field unchanged.
        String start = text(records, "mixsdk_tv_start_time");
        click(records, "mixsdk_tv_end_time");
        // Tomorrow as the end date is refused with a toast.
        pickDate(SdkHost.shown(), daysAgo(-1));
        assertEquals("(MIXSDK)选择时间不能大于当前时间！", ShadowToast.getTextOfLatestToast());

        click(records, "mixsdk_tv_end_time");
        // An end two days ago leaves only the unpaid order from three days ago, the single row
        // counted at the end.
        pickDate(SdkHost.shown(), daysAgo(2));
        loaded(records);
        click(records, "mixsdk_tv_start_time");
        // A start of one day ago falls after that end and is refused, so the start text and the
        // list stay as they were.
        pickDate(SdkHost.shown(), daysAgo(1));
        assertEquals("(MIXSDK)开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(records, "mixsdk_tv_start_time"));
        assertEquals(1, rows(loaded(records)));
    }
}
