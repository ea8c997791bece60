/*
 * Drives UpgradeChecker.checkUpdate against a local PlatformServer and checks which requests reach
 * it and what the callback gets. A normal check makes the update check, SDK init and hot-fix
 * requests and ends with code 1. A newer latest version stops everything at a forced-update
 * dialog, while a failed update check still goes on. The V2 config type uses the /Api/ paths, and
 * an unreachable server gives code 2. Each test starts a fresh server and activity, and the
 * after-step undoes the static settings the tests change.
 */
package com.dranolix.gamesdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dranolix.gamesdk.constants.ChannelConfig;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.manager.OUniSDKManager;
import com.dranolix.gamesdk.model.bean.HotFixResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import platform.AggregationRoutes;
import platform.Host;
import platform.PlatformServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {

    private PlatformServer server;
    private Activity activity;
    /**
     * Holds the callback's code in [0] and data in [1]; waits poll [0], so data is written first.
     */
    private final Object[] result = new Object[2];

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The checker reads game and channel values from this freshly initialised manager.
        OUniSDKManager.getInstance().init(activity, new HashMap<String, String>());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(AggregationRoutes.URL_PROPERTY);
        // Restores the config type that v2ChannelsUseTheV2Paths changes, so later tests use the
        // first paths.
        ChannelConfig.configType = OUniConstants.CONFIG_TYPE_YLJH;
    }

    private void check(String version) {
        new UpgradeChecker(activity).checkUpdate((code, data) -> {
            result[1] = data;
            result[0] = code;
        }, version, "ddx");
    }

    private void checkAndWait(String version) {
        check(version);
        // Waits for both the callback and the recorded initSdk request, since either may come
        // first.
        Host.await(() -> result[0] != null && server.last("initSdk") != null);
    }

    @Test
    public void checkUpdateInitsAndChecksForAHotFix() {
        checkAndWait("1.0");

        assertEquals(1, result[0]);
        assertEquals("0", ((HotFixResponse) result[1]).getFixStatus());
        assertEquals("ddx", server.last("checkUpdata").param("channel"));
        // These request values match the ones the manager reads from its config file.
        assertEquals("1001", server.last("checkUpdata").param("game_id"));
        assertEquals("com.game.core", server.last("initSdk").param("package_name"));
        assertEquals("1.0", server.last("hotUpdata").param("sdk_version"));
        assertEquals("doudouxiong", server.last("hotUpdata").param("deep_channel"));
    }

    @Test
    public void anOlderVersionMustUpdateAndGoesNoFurther() {
        // A latest version above the caller's 1.0 forces an update.
        AggregationRoutes.latestVersion = "1.2";
        check("1.0");
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is built from the server address, the game id and the latest version.
        assertEquals(server.url() + "/download/1001-1.2.apk", download.getDataString());
        // The dialog stays up after its button is pressed.
        assertTrue(dialog.isShowing());
        Host.pass(1000);
        assertNull(server.last("initSdk"));
        assertNull(server.last("hotUpdata"));
        // Even after the wait, no init request, no hot-fix request and no callback have happened.
        assertNull(result[0]);
    }

    @Test
    public void aFailedUpdateCheckStillInitsAndChecksForAHotFix() {
        // A null version makes the update check fail, yet the chain continues.
        checkAndWait(null);

        assertNotNull(server.last("checkUpdata"));
        assertEquals(1, result[0]);
    }

    @Test
    public void v2ChannelsUseTheV2Paths() {
        ChannelConfig.configType = OUniConstants.CONFIG_TYPE_QP;
        check("1.0");
        // V2 requests carry the /Api/ prefix, so the wait looks for that name.
        Host.await(() -> result[0] != null && server.last("/Api/initSdk") != null);

        assertEquals(1, result[0]);
        assertNotNull(server.last("/Api/checkUpdata"));
        assertNotNull(server.last("/Api/hotUpdata"));
        // No request went to the unprefixed path.
        assertNull(server.last("checkUpdata"));
    }

    @Test
    public void withoutTheServerTheCheckAnswersFailure() {
        // Port 1 on the loopback address refuses the connection.
        System.setProperty(AggregationRoutes.URL_PROPERTY, "http://127.0.0.1:1/");
        check("1.0");
        Host.await(() -> result[0] != null);

        assertEquals(2, result[0]);
        // The data carries the hot-fix failure message.
        assertTrue(String.valueOf(result[1]).startsWith("热修复检查失败"));
    }
}
