/*
 * Covers what happens between the server accepting player10's login and the game receiving its
 * answer. Each test first sets server state: switches in InitRoutes, or a limit, a cancellation
 * flag or a published agreement on the Account. logIn then drives the login page and returns
 * whichever check dialog shows. The test taps one of that dialog's buttons and checks the login
 * answers, MixSDK's login state and what the server recorded.
 */
package com.norlatro.layout.flow;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.dialog.account.PrivacyDialog;
import com.norlatro.layout.dialog.account.RealNameDialog;
import com.norlatro.layout.main.MixSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.Account;
import platform.CheckRoutes;
import platform.Host;
import platform.InitRoutes;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.type;
import static testsupport.SdkHost.view;

/**
 * The checks after the server accepts a login (LoginManager.routeAfterLogin): the cancelled
 * account, the agreement update, the real name; and the login limit that refuses a login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

    private SdkHost host;
    private Account account;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        // The account is added with no bound phone, and tests change its fields directly to steer
        // the server's answers.
        account = host.server.addAccount("player10", "secret10", null);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Auth, then the player logs in on the login page; returns the dialog that shows after. */
    private Dialog logIn() {
        host.authAndAgree();
        host.login();
        type(host.loginPage(), "mixsdk_login_et_account", "player10");
        type(host.loginPage(), "mixsdk_login_et_passwd", "secret10");
        click(host.loginPage(), "mixsdk_login_tv_confirm");
        // Lets time pass, then waits until the dialog on top is one of the three check dialogs,
        // and returns it.
        Host.pass(2000);
        Host.await(() -> shown() instanceof RealNameDialog || shown() instanceof CommonDialog || shown() instanceof PrivacyDialog);
        return shown();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private UserInfo loggedInUser() {
        // Waits for the first login answer and casts it to UserInfo. Tests that expect no login
        // check that the list is empty instead.
        Host.await(() -> !host.loginAnswers.isEmpty());
        return (UserInfo) host.loginAnswers.get(0);
    }

    @Test
    public void unverifiedUserVerifiesTheRealNameToLogIn() {
        InitRoutes.switches.put("certificationSwitch", "1");
        // With these two switches and no loginBeforeCertification, the real-name dialog's decline
        // button offers switching account.
        InitRoutes.switches.put("certificationsStatus", "1");
        Dialog dialog = logIn();

        assertTrue(dialog instanceof RealNameDialog);
        assertEquals("切换账号", text(dialog, "mixsdk_real_name_tv_decline"));
        type(dialog, "mixsdk_real_name_et_name", "张三");
        // The server accepts this ID number and stores it on the account; the next test's number
        // differs only in its last digit and is refused.
        type(dialog, "mixsdk_real_name_et_id", "110105198001010016");
        click(dialog, "mixsdk_real_name_tv_confirm");

        // The login answer arrives only after the real name has been verified.
        assertEquals("player10", loggedInUser().getUserName());
        assertEquals("110105198001010016", account.idCard);
        assertTrue(MixSDK.isLogin());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongIdNumberKeepsTheRealNameDialog() {
        InitRoutes.switches.put("certificationSwitch", "1");
        Dialog dialog = logIn();
        type(dialog, "mixsdk_real_name_et_name", "张三");
        type(dialog, "mixsdk_real_name_et_id", "110105198001010017");
        click(dialog, "mixsdk_real_name_tv_confirm");
        // Waits for the refusal toast, after which the dialog must still be open, with nothing
        // stored and no one logged in.
        Host.await(() -> "(MixSDK)实名认证未通过，请核对后重试".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(dialog.isShowing());
        assertNull(account.idCard);
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void decliningTheRealNameAfterLoggingInLogsOut() {
        InitRoutes.switches.put("certificationSwitch", "1");
        InitRoutes.switches.put("certificationsStatus", "1");
        // loginBeforeCertification logs the player in before the real-name dialog shows, so
        // declining must log out and fire the logout callback.
        InitRoutes.switches.put("loginBeforeCertification", "1");
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] loggedOut = new boolean[1];
        MixSDK.registerLogoutCallBack(() -> loggedOut[0] = true);
        Dialog dialog = logIn();
        assertTrue(MixSDK.isLogin());

        assertEquals("退出登录", text(dialog, "mixsdk_real_name_tv_decline"));
        click(dialog, "mixsdk_real_name_tv_decline");

        assertTrue(loggedOut[0]);
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void limitedLoginIsRetriedWithTheDateAndScene() {
        // A limit one hour ahead makes the server refuse the login, and the prompt dialog shows
        // instead.
        account.limitedUntil = System.currentTimeMillis() + 3600 * 1000L;
        Dialog prompt = logIn();
        assertEquals("防沉迷提示", text(prompt, "mixsdk_common_tv_title"));
        // The first LOGIN request carries no extra parameter.
        assertNull(host.server.last("LOGIN").param("extra"));

        // Clearing the limit before the retry tap lets the repeated LOGIN pass, and that request
        // must carry extra and the scene from InitRoutes' switches.
        account.limitedUntil = 0;
        click(prompt, "mixsdk_common_tv_right");
        host.awaitLogin(0);

        assertEquals("player10", loggedInUser().getUserName());
        assertNotNull(host.server.last("LOGIN").param("extra"));
        assertEquals(InitRoutes.switches.get("scene"), host.server.last("LOGIN").param("scene"));
    }

    @Test
    public void limitedLoginGoesBackToTheLoginPage() {
        account.limitedUntil = System.currentTimeMillis() + 3600 * 1000L;
        // The left button returns to the login page with the account name kept, and the game gets
        // no answer.
        click(logIn(), "mixsdk_common_tv_left");

        assertEquals("player10", host.loginPage().accountEdit.getText().toString());
        assertTrue(host.loginAnswers.isEmpty());
    }

    @Test
    public void cancelledAccountRevokesItsCancellationAndLogsIn() {
        // A cancelling account gets the revoke prompt, whose right button revokes the cancellation
        // and lets the login go on.
        account.cancelling = true;
        Dialog dialog = logIn();
        assertEquals("撤销注销", text(dialog, "mixsdk_common_tv_right"));
        click(dialog, "mixsdk_common_tv_right");

        assertEquals("player10", loggedInUser().getUserName());
        assertFalse(account.cancelling);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelledAccountThatKeepsItsCancellationGoesBackToTheLoginPage() {
        account.cancelling = true;
        // The left button keeps the cancellation: the flag stays set and no one is logged in.
        click(logIn(), "mixsdk_common_tv_left");

        assertNotNull(host.loginPage());
        assertTrue(account.cancelling);
        assertFalse(MixSDK.isLogin());
    }

    @Test
    public void updatedAgreementIsAgreedToAfterItsCountdown() {
        // Publishing an agreement with an update time makes the privacy dialog show after login.
        CheckRoutes.publishAgreement(host.server, "2026-12-01 10:00:00");
        Dialog dialog = logIn();
        assertTrue(dialog instanceof PrivacyDialog);
        View agree = view(dialog, "mixsdk_user_login_privacy_tv_continue");
        // The agree button starts disabled and becomes the agree-and-continue button once the
        // countdown has run, which the time passed below covers.
        assertFalse(agree.isEnabled());

        Host.pass(5000);
        assertEquals("同意并继续", text(dialog, "mixsdk_user_login_privacy_tv_continue"));
        click(dialog, "mixsdk_user_login_privacy_tv_continue");

        assertEquals("player10", loggedInUser().getUserName());
        Host.await(() -> account.agreePrivacy);
        // The agreement report sends back the published update time as updated_at.
        assertEquals("2026-12-01 10:00:00", host.server.last("AGREEMENT_REPORT").param("updated_at"));
    }

    @Test
    public void leavingTheUpdatedAgreementGoesBackToTheLoginPage() {
        CheckRoutes.publishAgreement(host.server, "2026-12-01 10:00:00");
        // Exiting the privacy dialog returns to the login page without agreeing and without
        // logging in.
        click(logIn(), "mixsdk_user_login_privacy_tv_exit");

        assertNotNull(host.loginPage());
        assertFalse(account.agreePrivacy);
        assertFalse(MixSDK.isLogin());
    }
}
