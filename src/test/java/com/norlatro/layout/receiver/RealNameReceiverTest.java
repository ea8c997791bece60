/*
 * Exercises real-name reporting end to end. setUp turns certification on, sets an auth-centre app
 * id and sets an online rate of "2". Each test logs a player in through SdkHost, and tick() fires
 * the minute broadcast the receiver listens for. Assertions read the requests the server recorded
 * (IDENTITY_REPORT, IDENTITY_ONLINE, USER_INFO) together with
 * RealNameReceiver.hasRegisterReceiver(), so each step checks both what was sent and whether the
 * receiver is registered.
 */
package com.norlatro.layout.receiver;

import android.content.Intent;

import com.norlatro.layout.dialog.account.RealNameDialog;
import com.norlatro.layout.main.MixSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.Account;
import platform.CheckRoutes;
import platform.Failure;
import platform.Host;
import platform.InitRoutes;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;

/**
 * Anti-addiction reporting: a verified user logged in with real names on reports going online to
 * the auth centre (the endpoint list's app id), then again at the rate the server gave, on the
 * minute ticks, until logout or a new login.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameReceiverTest {

    private SdkHost host;
    private Account account;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        account = host.server.addAccount("player20", "secret20", null);
        InitRoutes.switches.put("certificationSwitch", "1");
        host.server.value("String_Auth_Center_Appid", "auth-app-1");
        // With a rate of 2, the first tick after login sends nothing and the second sends one
        // online report, which is what the first test counts.
        CheckRoutes.onlineRate = "2";
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Sends ACTION_TIME_TICK, then awaits an always-true condition so the work queued by the
     * broadcast runs before the test looks at the server.
     */
    private void tick() {
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.await(() -> true);
    }

    /**
     * Sets a name and ID card on the server's account, so the next identity lookup finds a
     * verified user.
     */
    private void verify() {
        account.realName = "张三";
        account.idCard = "110105198001010016";
    }

    @Test
    public void verifiedUserReportsAtTheServersRateUntilLogout() {
        verify();
        host.loggedIn("player20", "secret20");
        Host.await(() -> account.online && RealNameReceiver.hasRegisterReceiver());
        assertEquals("110105198001010016", host.server.last("IDENTITY_REPORT").param("id_card"));

        tick();
        assertNull(host.server.last("IDENTITY_ONLINE"));
        tick();
        Host.await(() -> account.onlineReports == 1);

        // Logout must unregister the receiver; otherwise the two ticks after it would reach the
        // rate again and raise the count to 2.
        MixSDK.logoutAccount();
        assertFalse(RealNameReceiver.hasRegisterReceiver());
        tick();
        tick();
        assertEquals(1, account.onlineReports);
    }

    @Test
    public void nextUserIsNotReportedWithTheLastUsersIdentity() {
        verify();
        host.loggedIn("player20", "secret20");
        Host.await(() -> account.online && RealNameReceiver.hasRegisterReceiver());
        MixSDK.logoutAccount();
        Account next = host.server.addAccount("player21", "secret21", null);
        next.realName = "李四";
        next.idCard = "110105198001010024";
        // The next user's info lookup fails, so nothing fresh is known about player21; the test
        // checks that no online report goes out with the previous user's identity.
        host.server.route("USER_INFO", request -> {
            throw new Failure("系统繁忙");
        });

        host.login();
        click(shown(), "mixsdk_logining_tv_switch");
        Host.pass(2000);
        host.logIn("player21", "secret21");
        Host.await(RealNameReceiver::hasRegisterReceiver);
        tick();
        tick();
        // Waits at least half a second and until the server has no request in flight, so a late
        // IDENTITY_ONLINE would already be recorded before the null check.
        long settled = System.currentTimeMillis() + 500;
        Host.await(() -> System.currentTimeMillis() > settled && host.server.idle());
        assertNull(host.server.last("IDENTITY_ONLINE"));
    }

    @Test
    public void userWhoVerifiesLaterIsReportedOnTheNextTickUntilANewLogin() {
        host.authAndAgree();
        host.login();
        host.logIn("player20", "secret20");
        Host.await(() -> shown() instanceof RealNameDialog);
        // Declining the dialog leaves the user unverified, yet the receiver still registers and no
        // identity report goes out.
        click(shown(), "mixsdk_real_name_tv_decline");
        Host.await(() -> MixSDK.isLogin() && RealNameReceiver.hasRegisterReceiver());
        assertNull(host.server.last("IDENTITY_REPORT"));

        verify();
        // Only after verify() does a tick mark the account online, so the receiver checks identity
        // again on its ticks.
        tick();
        Host.await(() -> account.online);

        // Starting a new login is enough to unregister the receiver.
        host.login();
        assertFalse(RealNameReceiver.hasRegisterReceiver());
    }

    @Test
    public void noReportWithoutAnAuthCentre() {
        // An app id of "default" counts as no auth centre, so neither the receiver nor the user
        // info request should appear.
        host.server.value("String_Auth_Center_Appid", "default");
        verify();
        host.loggedIn("player20", "secret20");
        // NOTICE_LIST marks that login got past the point where the receiver would be set up, so
        // the two negative checks are not made too early.
        Host.await(() -> host.server.last("NOTICE_LIST") != null);

        assertFalse(RealNameReceiver.hasRegisterReceiver());
        assertNull(host.server.last("USER_INFO"));
    }
}
