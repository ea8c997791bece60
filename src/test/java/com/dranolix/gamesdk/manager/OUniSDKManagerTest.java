/*
 * Checks how OUniSDKManager.init merges its config file with the caller's map: typed getters,
 * static constants, fallbacks for bad or missing values, main-thread posting and the login
 * activity getter. The manager is one shared instance, so each test calls init again before it
 * reads anything.
 */
package com.dranolix.gamesdk.manager;

import android.app.Activity;
import android.os.Looper;

import com.dranolix.gamesdk.constants.OUniConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OUniSDKManagerTest {

    private final OUniSDKManager manager = OUniSDKManager.getInstance();

    private Activity init(HashMap<String, String> configMap) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init accepts a null map too, as aFinishingLoginActivityIsNotHandedOut shows.
        manager.init(activity, configMap);
        return activity;
    }

    @Test
    public void initReadsTheConfigAndTheMapOverridesIt() {
        HashMap<String, String> map = new HashMap<>();
        map.put("GameName", "Tower");
        map.put("ScreenType", "2");
        map.put("Pid", "77");
        Activity activity = init(map);

        // Values in the map override the file; fields the map leaves out come from the file.
        assertEquals("Tower", manager.getGameName());
        assertEquals(2, manager.getScreenType());
        assertEquals("77", manager.getPid());
        assertEquals("1001", manager.getGameId());
        assertEquals("1.0", manager.getAppVersion());
        assertEquals("doudouxiong", manager.getDeepChannel());
        assertEquals("ylwl", manager.getChannelKey());
        assertEquals("", manager.getParam());
        assertTrue(manager.getFullScreen());
        assertTrue(manager.getAccountSwitch());
        assertEquals("Tower", manager.getSDKParams().getString("GameName"));
        // the constants are set from the file, before the map's values
        assertEquals("1001", OUniConstants.PID);
        assertEquals("com.game.core", OUniConstants.PACKAGE_NAME);
        // no channel values in the manifest
        assertEquals("0", manager.getIntroduction());
        assertEquals("0", manager.getSourceId());
        assertEquals("0", manager.getOther());
        assertSame(activity, manager.getMalinActivity());

        boolean[] ran = {false};
        manager.runOnMainThread(() -> ran[0] = true);
        // Posted work runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    @Test
    public void wrongOrMissingKeysFallBackToTheirDefaults() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ScreenType", "land");
        map.put("FullScreen", "yes");
        map.put("PKey", "c2VjcmV0");
        // a value that names another key must not count as that key
        map.put("Param", "Switch");
        init(map);
        // Removing keys after init shows the getters read the live params, falling back when a key
        // is gone.
        manager.getSDKParams().remove("Switch");
        manager.getSDKParams().remove("GameName");

        // A ScreenType that is not a number gives 1.
        assertEquals(1, manager.getScreenType());
        // Only a recognised value turns FullScreen on; "yes" leaves it false.
        assertFalse(manager.getFullScreen());
        // With Switch removed, the account switch falls back to true.
        assertTrue(manager.getAccountSwitch());
        assertEquals("", manager.getGameName());
        // the key stays hidden: no decoder, so both answer ""
        assertEquals("", manager.getPKey());
        assertEquals("", OUniConstants.PKEY);
    }

    @Test
    public void aFinishingLoginActivityIsNotHandedOut() {
        init(null);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setLoginActivity(login);
        assertSame(login, manager.getLoginActivity());
        login.finish();
        // Once the activity finishes, the getter returns null instead of the stored activity.
        assertNull(manager.getLoginActivity());
    }
}
