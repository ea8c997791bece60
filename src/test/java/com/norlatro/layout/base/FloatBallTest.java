package com.norlatro.layout.base;

import android.view.WindowManager;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.util.ScreenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball (FloatBallView, FloatLifecycleManager) from a login. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void ballAfterLoginDragsHidesComesBackAndOpensThePanel() throws Exception {
        host.loggedInWithBall("ballplayer", "secret123");
        FloatBallView ball = host.ball();
        assertNotNull("the ball shows after the login", ball);

        SdkHost.touch(ball, 20, 20, 250, 220, 250, 220);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals("dragged down", 200, params.y);
        assertEquals("snapped to the right edge", ScreenUtils.getWindowWidth(host.activity) - ball.getWidth(), params.x);
        assertNull("a drag opens nothing", shadowOf(host.app).peekNextStartedActivity());

        MixSDK.onPause(host.activity);
        assertNull(host.ball());
        MixSDK.onResume(host.activity);
        Host.await(() -> host.ball() != null);
        assertEquals("back where it was dragged to", 200, ((WindowManager.LayoutParams) host.ball().getLayoutParams()).y);

        Float$TransPluginActivity panel = host.openPanel();
        @SuppressWarnings("unchecked")
        List<FloatItemInfo> items = (List<FloatItemInfo>) panel.getIntent().getSerializableExtra("menu_item_lists");
        List<Object> types = new ArrayList<>();
        for (FloatItemInfo item : items) {
            types.add(item.getModuleType());
        }
        List<Object> sent = new ArrayList<>();
        host.server.menu.forEach(item -> sent.add(item.get("moduleType")));
        assertEquals("the menu of the login's float info", sent, types);
        assertNull("the panel covers the ball", host.ball());
        MixSDK.onResume(host.activity);
        pause(700);
        assertNull("no ball over an open SDK screen", host.ball());

        SdkHost.view(panel, "mixsdk_float_layout_decor_view").performClick();
        host.panelEnds();
        assertNotNull("back when the panel closes", host.ball());

        MixSDK.logoutAccount();
        assertNull(host.ball());
        MixSDK.onResume(host.activity);
        pause(700);
        assertNull("no ball after logout", host.ball());
    }

    @Test
    public void withoutLeaveToDrawOverAppsTheLoginStandsWithoutABall() {
        host.loggedIn("noball", "secret123");
        assertTrue(MixSDK.isLogin());
        assertNull(host.ball());
        MixSDK.onResume(host.activity);
        Host.pass(600);
        assertNull(host.ball());
    }

    private static void pause(long millis) throws InterruptedException {
        Thread.sleep(millis);
        Host.await(() -> true);
    }
}
