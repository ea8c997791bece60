/*
 * Covers what MixSDK does after login: logout and its callback, the exit confirm dialog, and
 * submitUserGameRole reaching the server. The role report is also checked through an aggregate
 * channel and across an access token refresh. Each test starts a fresh SdkHost and stops it after.
 * Game callbacks add their names to the shared calls list, compared by its string form. Server
 * state is read back from the Account objects and the recorded requests.
 */
package com.norlatro.layout.main;

import android.app.Dialog;
import android.widget.TextView;

import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.dialog.ExitDialog;
import com.norlatro.layout.storage.AccountStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.Account;
import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.view;

/** After login: logout, exit and the game's role report. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private SdkHost host;
    /**
     * Callback names in call order; "[]" means none has run yet.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheGame() {
        host.loggedIn("player01", "secret1");
        MixSDK.registerLogoutCallBack(() -> calls.add("onLogout"));

        MixSDK.logoutAccount();

        // Logout runs the registered callback once and leaves no session and no user info behind.
        assertEquals("[onLogout]", calls.toString());
        assertFalse(MixSDK.isLogin());
        assertNull(MixSDK.getUserInfo());
    }

    @Test
    public void exitAsksAndConfirmingCallsOnExit() {
        host.authAndAgree();
        MixSDK.exit(host.activity, () -> calls.add("onExit"));
        Host.await(() -> true);
        Dialog dialog = shown();
        assertTrue(dialog instanceof ExitDialog);
        assertEquals("确定要退出游戏吗？", ((TextView) view(dialog, "mixsdk_common_tv_message")).getText().toString());

        // The left button closes the dialog without calling onExit; the right button of a second
        // exit dialog calls it and leaves no dialog shown.
        click(dialog, "mixsdk_common_tv_left");
        assertEquals("[]", calls.toString());
        assertFalse(dialog.isShowing());

        MixSDK.exit(host.activity, () -> calls.add("onExit"));
        Host.await(() -> true);
        click(shown(), "mixsdk_common_tv_right");
        assertEquals("[onExit]", calls.toString());
        assertNull(shown());
    }

    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-100");
        role.setRoleName("Hero");
        role.setLevel("12");
        role.setServerId("s-1");
        role.setServerName("Server One");
        return role;
    }

    @Test
    public void theReportedRoleReachesTheServer() {
        host.loggedIn("player01", "secret1");
        Account account = host.server.accounts.get("player01");

        MixSDK.submitUserGameRole(host.activity, role());
        // Waits until the server has stored the role, which it keeps under snake_case keys.
        Host.await(() -> account.roles.containsKey("r-100"));

        Map<String, String> kept = account.roles.get("r-100");
        assertEquals("Hero", kept.get("role_name"));
        assertEquals("12", kept.get("level"));
        assertEquals("s-1", kept.get("server_id"));
        assertEquals("Server One", kept.get("server_name"));
        // On the plain channel the report never sends CREATE_ROLE.
        assertNull(host.server.last("CREATE_ROLE"));
    }

    @Test
    public void anAggregateChannelGivesTheAggregateUserAndCreatesTheRole() {
        HashMap<String, String> data = SdkHost.gameData();
        data.put("ChannelKey", "ylwl");
        host.auth(data);
        host.agree();
        host.server.addAccount("player01", "secret1", null);
        host.login();
        UserInfo user = host.logIn("player01", "secret1");
        // The "ylwl" aggregate channel gives the player the "jh_" prefixed user name, both from
        // logIn and from MixSDK.
        assertEquals("jh_player01", user.getUserName());
        assertEquals("jh_player01", MixSDK.getUserInfo().getUserName());

        MixSDK.submitUserGameRole(host.activity, role());
        // On this channel the report sends both CREATE_ROLE and ROLE_REPORT, and CREATE_ROLE
        // carries the prefixed name.
        Host.await(() -> host.server.last("CREATE_ROLE") != null && host.server.last("ROLE_REPORT") != null);
        assertEquals("jh_player01", host.server.last("CREATE_ROLE").param("username"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheReportSentAgain() {
        host.loggedIn("player01", "secret1");
        // the login's own follow-up requests (menu, service) done first: only the report meets the expired token
        Host.await(() -> com.norlatro.layout.storage.UserSession.getFloatInfo() != null
                && com.norlatro.layout.storage.ServiceCenterManager.getInstance().getServiceCenterBean() != null);
        Account account = host.server.accounts.get("player01");
        String expired = account.accessToken;
        // Setting the expiry to 0 makes the server refuse the current access token on the next
        // request.
        account.accessExpires = 0;

        MixSDK.submitUserGameRole(host.activity, role());
        Host.await(() -> account.roles.containsKey("r-100"));

        // The report still lands: the token was refreshed, the new access token is held in memory,
        // and the refresh token saved in AccountStorage matches the server's, with the player
        // still logged in.
        assertNotEquals(expired, account.accessToken);
        assertEquals(account.accessToken, MixSDK.getUserInfo().getAccessToken());
        assertEquals(account.refreshToken, new AccountStorage(host.app).getUserByAccount("player01").getRefreshToken());
        assertTrue(MixSDK.isLogin());
    }
}
