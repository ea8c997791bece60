package com.norlatro.layout.profile.edit;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.profile.MessageFragment;
import com.norlatro.layout.storage.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import platform.Account;
import platform.Host;
import platform.InitRoutes;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.view;

/** The panel's personal page (type 5) after a login: the user's counts, its rows, the message centre, the recharge page. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private SdkHost host;
    private Account account;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    private void logIn() {
        host.loggedInWithBall("player1", "secret1");
        account = host.server.accounts.get("player1");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Opens the panel from the ball and its personal page by the menu; returns the page once loaded. */
    static PanelPages personal(SdkHost host) {
        Float$TransPluginActivity panel = host.openPanel();
        int requests = host.server.received.size();
        panel.selectMainItemPage("5");
        PanelPages pages = new PanelPages(panel, ToolFragment.class);
        PersonalCenterFragment page = pages.top(PersonalCenterFragment.class);
        Host.await(() -> host.server.received.size() > requests && host.server.last("USER_INFO") != null
                && view(page, "mixsdk_empty_layout").getVisibility() == View.GONE);
        return pages;
    }

    static Map<String, Object> voucher(String name, int status, long endSeconds) {
        Map<String, Object> voucher = new LinkedHashMap<>();
        voucher.put("typeName", name);
        voucher.put("typeAmount", 10);
        voucher.put("typeMinimum", 50);
        voucher.put("typeEtime", endSeconds);
        voucher.put("typeSid", "全部区服");
        voucher.put("voucherStatus", status);
        return voucher;
    }

    @Test
    public void showsTheUserWithItsCountsAndCopiesTheAccount() {
        logIn();
        long later = System.currentTimeMillis() / 1000 + 86400;
        account.profile.put("nikeName", "小明");
        account.platformCoins = 12.5;
        account.exclusiveCoins.add(coin("星辰", 30));
        account.vouchers.add(voucher("满50减10", 1, later));
        account.vouchers.add(voucher("满50减10", 1, later - 2 * 86400));
        account.vouchers.add(voucher("满50减10", 3, later));
        account.giftKeys.put("1001", "KEY-1");
        PersonalCenterFragment page = personal(host).top(PersonalCenterFragment.class);

        assertEquals("小明", text(page, "mixsdk_tv_nick_name"));
        assertEquals("player1", text(page, "mixsdk_tv_account"));
        assertEquals("1", text(page, "mixsdk_tv_gift_num_new"));
        assertEquals("1", text(page, "mixsdk_tv_voucher_num_new"));
        assertEquals("30.0", text(page, "mixsdk_tv_exclusive_gold_num_new"));
        assertEquals("12.5", text(page, "mixsdk_tv_x_gold_num_new"));
        assertEquals("平台币", text(page, "mixsdk_tv_x_gold_num"));
        assertEquals(View.GONE, view(page, "mixsdk_listitem_right_redpoint_xxzx").getVisibility());

        click(page, "mixsdk_tv_copy_account");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("(MixSDK)账号复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutRowLogsOutInADebugRun() {
        logIn();
        PersonalCenterFragment page = personal(host).top(PersonalCenterFragment.class);
        assertEquals(View.VISIBLE, view(page, "mixsdk_btn_logout").getVisibility());
        click(page, "mixsdk_btn_logout");
        SdkHost.click(SdkHost.shown(), "mixsdk_common_tv_right");
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void messageCentreListsTheMessagesAndClearsTheDot() {
        logIn();
        account.messages.add(message("开服公告", "新服今日开启"));
        account.messages.add(message("维护通知", "今晚停服维护"));
        PanelPages pages = personal(host);
        PersonalCenterFragment page = pages.top(PersonalCenterFragment.class);
        assertEquals(View.VISIBLE, view(page, "mixsdk_listitem_right_redpoint_xxzx").getVisibility());

        click(page, "mixsdk_rlay_item_message_center");
        assertEquals(View.GONE, view(page, "mixsdk_listitem_right_redpoint_xxzx").getVisibility());
        MessageFragment messages = pages.top(MessageFragment.class);
        ListView list = (ListView) view(messages, "mixsdk_lv_listview");
        Host.await(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        assertEquals("维护通知", text(messages, "mixsdk_tv_row_title"));
        assertEquals(true, account.messages.get(1).get("read"));
    }

    @Test
    public void platformCoinOpensTheRechargePageOnceTheUserIsVerified() {
        InitRoutes.switches.put("certificationSwitch", "1");
        InitRoutes.switches.put("payCertification", "1");
        // submitted and waiting for review: enough to log in, not to recharge
        account = host.server.addAccount("player1", "secret1", null);
        account.profile.put("isIdVerified", "2");
        ShadowSettings.setCanDrawOverlays(true);
        host.authAndAgree();
        host.login();
        host.logIn("player1", "secret1");
        // the login's real-name check comes after the logging-in dialog
        Host.await(() -> !host.loginAnswers.isEmpty() && UserSession.getFloatInfo() != null);
        PanelPages pages = personal(host);
        PersonalCenterFragment page = pages.top(PersonalCenterFragment.class);

        click(page, "mixsdk_llay_item_x_gold");
        Host.await(() -> "(MixSDK)您需要完成实名认证才可以充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pages.tab().mFragments.size());

        account.profile.put("isIdVerified", "1");
        click(page, "mixsdk_llay_item_x_gold");
        WebViewFragment recharge = pages.top(WebViewFragment.class);
        assertEquals("平台币充值", text(recharge, "mixsdk_tv_title"));
        String url = shadowOf((WebView) view(recharge, "mixsdk_h5_web")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.server.url() + "/page/recharge?username=player1&pid="));
        pages.back(recharge);
        assertNotNull(pages.top(PersonalCenterFragment.class));
    }

    static Map<String, Object> coin(String game, double coins) {
        Map<String, Object> coin = new LinkedHashMap<>();
        coin.put("pidName", game);
        coin.put("coinNum", coins);
        return coin;
    }

    private static Map<String, Object> message(String title, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("title", title);
        message.put("content", content);
        message.put("createTime", "2026-12-01 10:00:00");
        return message;
    }
}
