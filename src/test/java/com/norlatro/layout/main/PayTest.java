/*
 * Drives MixSDK.pay end to end under Robolectric against the in-process server that SdkHost holds.
 * Each test checks both the answers the game's callback receives and the requests the server
 * recorded. start() builds a fresh host and account for each test. Most tests then log in and open
 * the pay centre through openPayCentre(), and tap widgets on the activity built from the intent
 * that pay started. Every answer lands in the shared answers list, so assertions compare its
 * string form. centre is set only by openPayCentre(), so order(), choose() and commit() must come
 * after it.
 */
package com.norlatro.layout.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlatro.layout.activity.PayCenter$TransPluginActivity;
import com.norlatro.layout.activity.QRWebActivity$TransPluginActivity;
import com.norlatro.layout.activity.WebPayActivity$TransPluginActivity;
import com.norlatro.layout.bean.PayOrderInfo;
import com.norlatro.layout.bean.PreOrderInfo;
import com.norlatro.layout.callback.PayCallBack;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.dialog.afterlogin.OrderLoadingDialog;
import com.norlatro.layout.dialog.afterlogin.VoucherSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.Account;
import platform.Failure;
import platform.Host;
import platform.InitRoutes;
import platform.PayRoutes;
import platform.Request;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.view;

/**
 * MixSDK.pay as the player meets it: the order dialog, the pay centre (pay types, coins, vouchers,
 * totals, commit), the payment apps, the web and QR pay pages with their order polling, and the
 * pay centre's advert. The stand-in's billing answers unpaid until the test marks an order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private SdkHost host;
    /**
     * Tests change this account's coins, vouchers, exclusive coins and id card to shape what the
     * server hands the SDK, usually before the pay centre opens.
     */
    private Account account;
    /**
     * Null until openPayCentre() runs; holds the one pay centre the helpers below act on.
     */
    private ActivityController<PayCenter$TransPluginActivity> centre;
    /**
     * Answers in call order, compared as strings such as "[onPaySuccess]"; pay(), commit() and
     * awaitAnswer() treat a non-empty list as the game having been answered.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each outcome by name only, so a test can tell which of the four answers came and how
     * many times.
     */
    private final PayCallBack callBack = new PayCallBack() {
        public void onPaySuccess() {
            answers.add("onPaySuccess");
        }

        public void onPayFailed() {
            answers.add("onPayFailed");
        }

        public void onPayCancel() {
            answers.add("onPayCancel");
        }

        public void onPayChecking() {
            answers.add("onPayChecking");
        }
    };

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        // The account is registered after the host starts; every test pays or logs in as player01
        // with this password.
        account = host.server.addAccount("player01", "secret1", null);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** player01 logged in through the login page. */
    private void logIn() {
        host.login();
        // A null user here means the login did not complete, which fails the test before any
        // payment starts.
        assertNotNull(host.logIn("player01", "secret1"));
    }

    /**
     * Every field is fixed except amount and product name, the two values aBadOrderIsCancelled
     * varies to trip the SDK's checks; "game-order-1" is the game order the channel test expects
     * back.
     */
    private static PayOrderInfo order(double amount, String productName) {
        PayOrderInfo order = new PayOrderInfo();
        order.setUserName("player01");
        order.setAmount(amount);
        order.setOrder("game-order-1");
        order.setPlayerName("Hero");
        order.setPlayerId("r1");
        order.setProductName(productName);
        order.setServerNum("s1");
        order.setServerName("Server 1");
        order.setExtra("chest");
        return order;
    }

    /** MixSDK.pay; waits until the pay centre is started (its intent) or the game got an answer (null). */
    private Intent pay(PayOrderInfo order) {
        MixSDK.pay(host.activity, order, callBack);
        // peek leaves the started intent queued, so the get on the next line can still take it.
        Host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null || !answers.isEmpty());
        // getNextStartedActivity consumes the intent, or returns null when the SDK answered
        // without starting anything; aBadOrderIsCancelled relies on that null.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    /** Auth, log in and pay 6 for 60 gems: the pay centre that opens. */
    private PayCenter$TransPluginActivity openPayCentre() {
        host.authAndAgree();
        logIn();
        centre = started(pay(order(6, "60 gems")), PayCenter$TransPluginActivity.class);
        return centre.get();
    }

    /** Opens the activity an intent starts, as Android would. */
    private static <T extends Activity> ActivityController<T> started(Intent intent, Class<T> type) {
        // Fails at once when the intent targets another activity, so a test never drives the wrong
        // page.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, as a real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Host.await(() -> true);
        return controller;
    }

    private String order() {
        // The pay centre's pre-order number, which markPaid, the pay pages' URLs and the order
        // queries all share; it is not the game's own order number.
        return centre.get().mPresenter.getPreOrder().getOrder();
    }

    /** Taps the pay type at that position of the pay centre's grid. */
    private void choose(int position) {
        // The tests treat position 1 as payMethod "1", 2 as the mini program, 3 as web pay and 4
        // as QR pay; with no tap the centre keeps its default coin and voucher payment.
        centre.get().mGvPay.performItemClick(centre.get().mGvPay.getChildAt(position), position, position);
    }

    /** Taps "立即支付" and waits for the game's answer or the page the pay type opens. */
    private void commit() {
        // Asserting enabled first turns a disabled button into a failure, since performClick on it
        // would otherwise just leave the wait below to time out.
        assertTrue(centre.get().mTvCommit.isEnabled());
        centre.get().mTvCommit.performClick();
        Host.await(() -> !answers.isEmpty() || shadowOf(centre.get()).peekNextStartedActivity() != null);
    }

    private void awaitAnswer() {
        // Gives the SDK's delayed result handling time to run before waiting on the list.
        Host.pass(500);
        Host.await(() -> !answers.isEmpty());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void payCreatesTheOrdersAndOpensThePayCentre() {
        HashMap<String, String> data = SdkHost.gameData();
        // With the "ylwl" channel key, pay first sends a CHANNEL_ORDER holding the game's order,
        // then a PRE_ORDER with an aggregate order number that starts with "JH".
        data.put("ChannelKey", "ylwl");
        host.auth(data);
        host.agree();
        logIn();
        Intent intent = pay(order(6, "60 gems"));

        Request channel = host.server.last("CHANNEL_ORDER");
        assertEquals("game-order-1", channel.param("order"));
        String aggregateOrder = host.server.last("PRE_ORDER").param("order");
        assertTrue(aggregateOrder.startsWith("JH"));
        PreOrderInfo preOrder = (PreOrderInfo) intent.getSerializableExtra("pre_order_info");
        assertTrue(host.server.orders.containsKey(preOrder.getOrder()));
        assertEquals(6.0, preOrder.getAmount(), 0);
        // The pay centre gets exactly the pay types the server lists, one entry each.
        assertEquals(PayRoutes.payTypes.size(), preOrder.getPayList().size());
        // The order loading dialog has been dismissed once the centre's intent is out, and no
        // answer has gone to the game yet.
        assertFalse(shown() instanceof OrderLoadingDialog);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void whereTheServerAsksThePlayerGivesARealNameBeforePaying() {
        // Both switches are set; the test needs the prompt to appear before payment.
        InitRoutes.switches.put("certificationSwitch", "1");
        InitRoutes.switches.put("payCertification", "1");
        account.realName = "张三";
        account.idCard = "110105198001010016";
        host.authAndAgree();
        logIn();
        // Cleared after login, so the account looks uncertified only when pay is called.
        account.idCard = null;
        MixSDK.pay(host.activity, order(6, "60 gems"), callBack);
        Host.await(() -> shown() instanceof CommonDialog);
        assertEquals("您需要完成实名认证才可以继续支付", text((TextView) view(shown(), "mixsdk_common_tv_message")));
        // The right button of the prompt opens the real-name form; confirming it leads to the
        // bind-phone dialog, and skipping that continues to the pay centre.
        click(shown(), "mixsdk_common_tv_right");
        assertEquals("根据国家相关规定，支付前需完成实名认证", text((TextView) view(shown(), "mixsdk_real_name_tv_tip")));
        SdkHost.type(shown(), "mixsdk_real_name_et_name", "张三");
        SdkHost.type(shown(), "mixsdk_real_name_et_id", "110105198001010016");
        click(shown(), "mixsdk_real_name_tv_confirm");
        Host.await(() -> shown() != null && shown().findViewById(id("mixsdk_bind_phone_tv_skip")) != null);
        click(shown(), "mixsdk_bind_phone_tv_skip");
        Host.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        // The real name is saved through the server: USER_INFO was requested and the account now
        // holds the id number.
        assertNotNull(host.server.last("USER_INFO"));
        assertEquals("110105198001010016", account.idCard);
        assertEquals(PayCenter$TransPluginActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBadOrderIsCancelled() {
        host.authAndAgree();
        // Before login the pay is refused with a toast but no callback; the two cancels asserted
        // below come only from the two bad orders after login.
        MixSDK.pay(host.activity, order(6, "60 gems"), callBack);
        Host.await(() -> true);
        assertEquals("(MixSDK)请先登录，取消支付操作！", ShadowToast.getTextOfLatestToast());
        logIn();
        // Amount 0 and an empty product name are each rejected locally with their own toast and an
        // onPayCancel.
        assertNull(pay(order(0, "60 gems")));
        assertEquals("(MixSDK)支付金额必须是大于1的整数", ShadowToast.getTextOfLatestToast());
        assertNull(pay(order(6, "")));
        assertEquals("(MixSDK)商品名称不得为空", ShadowToast.getTextOfLatestToast());
        assertEquals("[onPayCancel, onPayCancel]", answers.toString());
        // None of the refused orders reached the server's pre-order step.
        assertNull(host.server.last("PRE_ORDER"));
    }

    @Test
    public void aRefusedPreOrderCancelsThePayment() {
        host.authAndAgree();
        logIn();
        // An empty pay type list makes the pre-order fail, which cancels the payment.
        PayRoutes.payTypes.clear();
        assertNull(pay(order(6, "60 gems")));
        assertEquals("(MixSDK)支付列表为空，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertEquals("[onPayCancel]", answers.toString());
    }

    @Test
    public void vouchersAndCoinsPayTheOrderOnceTheServerSaysPaid() {
        // Worked example: order 6, coins 4, the 2 voucher chosen first, giving "6-2-4=" and 0 to
        // pay; picking the 6 voucher gives "6-6=" with no coins used.
        account.coins = 4;
        account.addVoucher("v2", "2元代金券", "2");
        account.addVoucher("v6", "6元代金券", "6");
        PayCenter$TransPluginActivity page = openPayCentre();

        assertEquals(5, page.mGvPay.getAdapter().getCount());
        assertEquals("2元代金券", text(page.mTvVoucherName));
        assertTrue(page.mCbCoinSelect.isChecked());
        assertEquals("6-2-4=", text(page.mTvFinalDetail));
        assertEquals("0", text(page.mTvFinalAmount));

        page.mViewVoucher.performClick();
        VoucherSelectDialog vouchers = (VoucherSelectDialog) shown();
        ((ViewGroup) view(vouchers, "mixsdk_voucher_select_layout_list")).getChildAt(1).performClick();
        Host.await(() -> true);
        assertEquals("6元代金券", text(page.mTvVoucherName));
        assertEquals("6-6=", text(page.mTvFinalDetail));

        // Marked paid before commit, so the order check that follows commit finds it paid.
        host.server.markPaid(order());
        commit();
        awaitAnswer();
        assertEquals("[onPaySuccess]", answers.toString());
        Request payParams = host.server.last("PAY_PARAMS");
        // A voucher-only payment is sent with payMethod "-1", bank "VOUYL" and the voucher's key.
        assertEquals("-1", payParams.param("payMethod"));
        assertEquals("VOUYL", payParams.param("bank"));
        assertEquals("v6", payParams.param("vouKey"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void mixedCoinsSpendPlatformCoinsFirstAsTheNoteSays() {
        account.coins = 4;
        // 4 platform coins and 3 exclusive coins against 6: all 4 platform coins go first, then 2
        // exclusive ones, shown as "6-4-2=".
        account.exclusiveCoins = 3;
        PayCenter$TransPluginActivity page = openPayCentre();
        page.mViewCoinMix.performClick();
        assertEquals("6-4-2=", text(page.mTvFinalDetail));

        page.mIvMixCoinDes.performClick();
        assertEquals("优先使用平台币抵扣，不足的部分再使用专属币支付", text((TextView) view(shown(), "mixsdk_common_tv_message")));
    }

    @Test
    public void withoutCoinsThePlatformCoinCannotPay() {
        PayCenter$TransPluginActivity page = openPayCentre();
        // With no coins the full 6 stays to pay, and commit is disabled with the recharge text.
        assertEquals("0", text(page.mTvCoinAmount));
        assertEquals("6", text(page.mTvFinalAmount));
        assertEquals("余额不足请先充值", text(page.mTvCommit));
        assertFalse(page.mTvCommit.isEnabled());
    }

    @Test
    public void anUnpaidCoinPaymentFails() {
        // 10 coins cover the whole 6; the order is never marked paid, so the check after commit
        // answers onPayFailed.
        account.coins = 10;
        PayCenter$TransPluginActivity page = openPayCentre();
        assertEquals("6-6=", text(page.mTvFinalDetail));
        commit();
        awaitAnswer();
        assertEquals("[onPayFailed]", answers.toString());
        // A coin payment is sent with bank "YLSDK".
        assertEquals("YLSDK", host.server.last("PAY_PARAMS").param("bank"));
    }

    @Test
    public void leavingThePayCentreAsksThenCancels() {
        PayCenter$TransPluginActivity page = openPayCentre();
        // The back key and the back image both open the same confirm dialog: its left button keeps
        // the page, its right button cancels and finishes it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(shown(), "mixsdk_common_tv_left");
        assertFalse(page.isFinishing());
        page.mImgBack.performClick();
        click(shown(), "mixsdk_common_tv_right");
        assertEquals("[onPayCancel]", answers.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayAnswersUnpaid() {
        PayCenter$TransPluginActivity page = openPayCentre();
        // Position 1 is sent as payMethod "1"; the server reports it unpaid, so the game gets
        // onPayFailed.
        choose(1);
        assertEquals("立即支付", text(page.mTvCommit));
        commit();
        Host.await(() -> !answers.isEmpty());
        assertEquals("[onPayFailed]", answers.toString());
        assertEquals("1", host.server.last("PAY_PARAMS").param("payMethod"));
    }

    /** The device has WeChat: a package com.tencent.mm signed as the WeChat SDK expects. */
    private void installWechat() throws Exception {
        // Reads the signature string the WeChat open SDK keeps in WX_APP_SIGNATURE and gives it to
        // the fake package, so the SDK's installed-app check accepts it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(host.app.getPackageManager()).installPackage(wechat);
    }

    /** Taps "立即支付" for the mini program; returns once WeChat has been asked to open it. */
    private void jumpToMiniProgram() throws Exception {
        installWechat();
        openPayCentre();
        choose(2);
        centre.get().mTvCommit.performClick();
        // The flag is private, so it is read by reflection and polled until the pay centre has
        // sent the player to the mini program.
        Field jumped = PayCenter$TransPluginActivity.class.getDeclaredField("isJumpToWXMiniProgram");
        jumped.setAccessible(true);
        Host.await(() -> {
            try {
                return jumped.getBoolean(centre.get());
            } catch (IllegalAccessException e) {
                // Reflection failures become test failures instead of being swallowed by the wait.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theMiniProgramPaysAndWechatReturnsThroughTheGame() throws Exception {
        jumpToMiniProgram();
        // The mini program's parameters are requested with payMethod "27".
        assertEquals("27", host.server.last("MINI_PROGRAM").param("payMethod"));
        // Stopping the pay centre, as when WeChat comes to the front, shows the "paying" loading
        // dialog.
        centre.pause().stop();
        assertEquals("正在支付中...", text((TextView) view(shown(), "mixsdk_loading_tip_tv_msg")));

        host.server.markPaid(order());
        // With the order paid, this result code leads to onPaySuccess; the next test's code, with
        // the order unpaid, leads to onPayFailed.
        MixSDK.payResultFromWechat(123004);
        Host.await(() -> !answers.isEmpty());
        assertEquals("[onPaySuccess]", answers.toString());
    }

    @Test
    public void wechatsFailureForTheMiniProgramFailsThePay() throws Exception {
        jumpToMiniProgram();
        centre.pause().stop();
        MixSDK.payResultFromWechat(123005);
        Host.await(() -> !answers.isEmpty());
        assertEquals("[onPayFailed]", answers.toString());
    }

    @Test
    public void miniProgramWhoseParametersFailFailsThePay() throws Exception {
        // Every MINI_PROGRAM request fails with a server error, so commit answers onPayFailed
        // without opening WeChat.
        host.server.route("MINI_PROGRAM", request -> {
            throw new Failure("系统繁忙");
        });
        installWechat();
        openPayCentre();
        choose(2);
        commit();
        assertEquals("[onPayFailed]", answers.toString());
    }

    @Test
    public void backFromTheMiniProgramWithoutAResultIsChecking() throws Exception {
        jumpToMiniProgram();
        // Returning to the pay centre with no result from WeChat: after the wait a dialog appears,
        // and its right button answers onPayChecking.
        centre.pause().stop().restart().start().resume();
        Host.pass(800);
        click(shown(), "mixsdk_common_tv_right");
        assertEquals("[onPayChecking]", answers.toString());
    }

    @Test
    public void withoutWechatTheMiniProgramFails() {
        // WeChat is not installed here, so commit shows the install toast and fails the pay.
        openPayCentre();
        choose(2);
        commit();
        assertEquals("(MixSDK)请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("[onPayFailed]", answers.toString());
    }

    @Test
    public void webPayPollsTheOrderUntilItIsPaid() throws Exception {
        openPayCentre();
        choose(3);
        commit();
        ActivityController<WebPayActivity$TransPluginActivity> web = started(
                shadowOf(centre.get()).getNextStartedActivity(), WebPayActivity$TransPluginActivity.class);
        WebView webView = (WebView) web.get().findViewById(id("mixsdk_h5_pay_web"));
        // The web page pays the same pre-order the pay centre holds, and its URL is the server's
        // cashier page for that order.
        assertEquals(host.server.last("PAY_PARAMS").param("order"), order());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(host.server.url() + "/page/cashier-" + order()));

        // Handing the page a weixin: link starts the order polling; the game hears nothing while
        // the server still reports the order unpaid.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=" + order());
        Host.await(() -> host.server.last("ORDER_QUERY") != null);
        assertTrue(answers.isEmpty());
        host.server.markPaid(order());
        // Once the order is paid, a "支付成功" dialog appears; its right button sends onPaySuccess and
        // closes the web page.
        Host.await(() -> shown() instanceof CommonDialog);
        assertEquals("支付成功", text((TextView) view(shown(), "mixsdk_common_tv_message")));
        click(shown(), "mixsdk_common_tv_right");
        awaitAnswer();
        assertEquals("[onPaySuccess]", answers.toString());
        assertTrue(web.get().isFinishing());
    }

    /** Pays by QR code (the fifth pay type) and opens the wallet from its page: the QR pay page. */
    private ActivityController<QRWebActivity$TransPluginActivity> payByQrInTheWallet() {
        openPayCentre();
        // Position 4 opens the QR pay page; the weixin: link then stands for opening the wallet
        // from it.
        choose(4);
        commit();
        ActivityController<QRWebActivity$TransPluginActivity> qr = started(
                shadowOf(centre.get()).getNextStartedActivity(), QRWebActivity$TransPluginActivity.class);
        WebView webView = (WebView) qr.get().findViewById(id("mixsdk_h5_pay_web"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=" + order());
        return qr;
    }

    @Test
    public void qrPayChecksTheOrderForTenSecondsAfterTheWallet() throws Exception {
        ActivityController<QRWebActivity$TransPluginActivity> qr = payByQrInTheWallet();
        // Pausing and resuming stands for the return from the wallet and starts a query with a
        // loading dialog.
        qr.pause().resume();
        assertEquals("订单查询中...", text((TextView) view(shown(), "mixsdk_loading_tip_tv_msg")));
        Host.await(() -> host.server.last("ORDER_QUERY") != null && host.server.idle());
        // Ten seconds pass with the order still unpaid, so the page gives up, finishes and answers
        // onPayChecking.
        Host.pass(10001);
        Host.await(() -> qr.get().isFinishing());
        awaitAnswer();
        assertEquals("[onPayChecking]", answers.toString());
    }

    @Test
    public void qrPayStopsOnThePaidOrderWhenThePayCentreIsGone() throws Exception {
        ActivityController<QRWebActivity$TransPluginActivity> qr = payByQrInTheWallet();
        // The pay centre is destroyed first; the paid order still finishes the QR page.
        centre.pause().stop().destroy();
        host.server.markPaid(order());
        qr.pause().resume();
        Host.await(() -> qr.get().isFinishing());
        Request paid = host.server.last("ORDER_QUERY");
        Host.pass(10001);
        long end = System.currentTimeMillis() + 3000; // the poll timer runs on real time (1.5 s)
        Host.await(() -> host.server.last("ORDER_QUERY") != paid || System.currentTimeMillis() > end);
        Host.await(() -> host.server.idle());
        // The last recorded query is still the one before the page closed, so polling stopped with
        // it.
        assertSame("no query after the page closed", paid, host.server.last("ORDER_QUERY"));
    }

    @Test
    public void thePayCentreShowsItsAdvertAndReportsAClick() {
        PayCenter$TransPluginActivity page = openPayCentre();
        // The pay centre asks for the advert at position "4"; tapping the advert sends an AD_CLICK
        // with ad_id "7".
        assertEquals("4", host.server.last("ADVERT").param("position"));
        Host.await(() -> page.mIvAdvert.getVisibility() == View.VISIBLE);
        page.mIvAdvert.performClick();
        Host.await(() -> host.server.last("AD_CLICK") != null);
        assertEquals("7", host.server.last("AD_CLICK").param("ad_id"));
    }

    private int id(String name) {
        // Looks up view ids by resource name at run time; Android returns 0 for an unknown name,
        // which makes findViewById return null.
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }
}
