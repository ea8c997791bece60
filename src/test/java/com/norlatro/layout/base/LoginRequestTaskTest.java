/*
 * Checks how a request carrying the session token reacts when the server refuses that token. Each
 * test starts logged in as player30, changes that account on the server, and sends one
 * UserInfoTask request. It then checks that the SDK logged out, showed the server's message and
 * never delivered the request's answer.
 */
package com.norlatro.layout.base;

import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.task.UserInfoTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import platform.Account;
import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.*;

/**
 * The session's token in every request (LoginRequestTask): a token signed out elsewhere, or an
 * expired one that cannot be refreshed, logs the player out with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTaskTest {

    private SdkHost host;
    private Account account;
    /**
     * Codes delivered to the request callback; an empty list at the end shows the logout cut the
     * request short.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
        host.loggedIn("player30", "secret30");
        account = host.server.accounts.get("player30");
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private void requestUserInfo() {
        new UserInfoTask(host.activity).request(null, (code, data) -> answers.add(code));
        // The wait ends on either outcome, an answer or a logout, so the call returns whichever
        // way the request goes.
        Host.await(() -> !answers.isEmpty() || !MixSDK.isLogin());
    }

    /** An expired token that cannot be refreshed logs out (the refresh itself is in SessionTest). */
    @Test
    public void expiredTokenThatCannotBeRefreshedLogsOut() {
        // An expiry of 0 makes the access token already expired, and the refresh token is set to a
        // value the refresh does not accept.
        account.accessExpires = 0;
        account.refreshToken = "revoked";
        requestUserInfo();

        assertFalse(MixSDK.isLogin());
        assertEquals("access token 已过期", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void tokenSignedOutElsewhereLogsOut() {
        boolean[] loggedOut = new boolean[1];
        MixSDK.registerLogoutCallBack(() -> loggedOut[0] = true);
        // Logging the same account in again on the server gives it a new session, which signs out
        // the token this client holds.
        host.server.login(account);
        requestUserInfo();

        assertTrue(loggedOut[0]);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Reading with a default of true shows that auto-login was explicitly stored as false.
        assertFalse(ChannelPrefs.getInstance(host.app).loadBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, true));
        assertTrue(answers.isEmpty());
    }
}
