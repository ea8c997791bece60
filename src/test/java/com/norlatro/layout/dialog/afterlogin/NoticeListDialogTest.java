/*
 * Seeds two notices on the test server through CheckRoutes, logs in, and waits for the notice list
 * dialog that follows the login. The side menu and the pager must each hold one entry per notice,
 * in the order the notices were added. Only the first page indicator shows, a menu tap moves the
 * pager, and the close button dismisses the dialog.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norlatro.layout.widget.NoticeMenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.CheckRoutes;
import platform.Host;
import testsupport.SdkHost;

import static org.junit.Assert.*;
import static testsupport.SdkHost.click;
import static testsupport.SdkHost.shown;
import static testsupport.SdkHost.view;

/** The server's notices after login: one page each, picked from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListDialogTest {

    private SdkHost host;

    @Before
    public void start() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void noticesShowAfterLoginPageByPage() {
        CheckRoutes.addNotice(host.server, "开服公告", "新服今日十点开启");
        CheckRoutes.addNotice(host.server, "活动公告", "登录即送礼包");
        // The notices are added before the login so that the dialog which follows it has them to
        // show.
        host.loggedIn("player40", "secret40");
        Host.await(() -> shown() instanceof NoticeListDialog);
        NoticeListDialog dialog = (NoticeListDialog) shown();

        LinearLayout menu = (LinearLayout) view(dialog, "mixsdk_noticelist_menuitem_body");
        ViewPager pager = (ViewPager) view(dialog, "mixsdk_noticelist_view_pager");
        assertEquals(2, menu.getChildCount());
        assertEquals("活动公告", ((NoticeMenuItemView) menu.getChildAt(1)).getTvTitle().getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        // While the first page is current, round 1 is visible and round 2 is GONE.
        assertEquals(View.VISIBLE, view(dialog, "mixsdk_notice_round_1").getVisibility());
        assertEquals(View.GONE, view(dialog, "mixsdk_notice_round_2").getVisibility());

        // Tapping the second menu item, at index 1, moves the pager to page 1 with no wait in
        // between.
        menu.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        click(dialog, "mixsdk_iv_notice_close");
        assertFalse(dialog.isShowing());
    }
}
