package com.norlatro.layout.welfare.rebate;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.welfare.WelfareCenterItemBean;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.fragment.EmailFragment;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.Account;
import platform.Host;
import platform.Request;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rebate screens from the welfare list of the panel (type 9), against the stand-in's WelfareRoutes. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    private SdkHost host;
    private Account account;
    private Float$TransPluginActivity panel;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
        host.loggedInWithBall("welfare01", "secret123");
        account = host.server.accounts.get("welfare01");
        role("r-1", "剑客", "s-1", "一区");
        role("r-2", "法师", "s-2", "二区");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void activityDetailWithRolePickerGearsRuleAndService() {
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        assertEquals("首充返利", text(detail, "mixsdk_act_detail_title"));
        assertEquals("长期活动", text(detail, "mixsdk_act_detail_time"));
        assertEquals("充值返利", text(detail, "mixsdk_act_detail_specail"));
        assertEquals("请先选择区服角色", text(detail, "mixsdk_act_detail_select_server_hint"));

        pickRole(detail, 1);
        assertEquals("二区-法师", text(detail, "mixsdk_act_detail_select_server_info"));
        assertEquals(UserSession.getUserInfo().getUserName() + "&&&s-2&&&r-2&&&二区",
                ChannelPrefs.getInstance(host.app).loadKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY));
        Request gears = host.server.last("REBATE_GEAR_LIST");
        assertEquals("r-2", gears.param("roleId"));
        assertEquals("s-2", gears.param("serverId"));
        assertEquals("1", gears.param("activeId"));
        View open = row(detail, "mixsdk_act_detail_list", 0);
        assertEquals("100", text(open, "mixsdk_item_act_detail_and_fafang_status_price"));
        assertEquals(View.VISIBLE, find(open, "mixsdk_item_act_detail_and_fafang_status_request").getVisibility());
        assertEquals(View.GONE, find(open, "mixsdk_item_act_detail_and_fafang_status_check").getVisibility());
        View later = row(detail, "mixsdk_act_detail_list", 1);
        assertEquals(View.VISIBLE, find(later, "mixsdk_item_act_detail_just_line_wdb").getVisibility());

        click(detail, "mixsdk_act_detail_des");
        RebateRuleFragment rule = page(RebateRuleFragment.class);
        assertEquals(host.server.url() + "/page/welfare-rule-1", rule.getArguments().getString("url"));
        back(rule);

        click(detail, "mixsdk_tv_right");
        EmailFragment service = page(EmailFragment.class);
        assertEquals(host.server.url() + "/page/welfare-service", service.getArguments().getString("url"));
    }

    // ---- the player's side ----

    /** The game reports a role of the player. */
    private void role(String id, String name, String serverId, String serverName) {
        RoleInfo role = new RoleInfo();
        role.setRoleId(id);
        role.setRoleName(name);
        role.setLevel("30");
        role.setServerId(serverId);
        role.setServerName(serverName);
        MixSDK.submitUserGameRole(host.activity, role);
        Host.await(() -> account.roles.containsKey(id));
    }

    /** Opens the panel, taps the welfare tab and the activity's row: the detail once its roles came. */
    private WelfareRebateDetailFragment openActivity(String name) {
        if (panel == null) {
            panel = host.openPanel();
            int index = 0;
            while (!"9".equals(host.server.menu.get(index).get("moduleType"))) {
                index++;
            }
            ViewGroup item = (ViewGroup) ((ViewGroup) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(index);
            (item.hasOnClickListeners() ? item : item.getChildAt(0)).performClick();
        }
        WelfareRebateListFragment list = page(WelfareRebateListFragment.class);
        ListView rows = (ListView) find(list, "mixsdk_lv_listview");
        Host.await(() -> rows.getAdapter().getCount() >= host.server.welfares.size());
        for (int i = 0; i < host.server.welfares.size(); i++) {
            if (name.equals(((WelfareCenterItemBean) rows.getAdapter().getItem(i)).getActiveName())) {
                rows.performItemClick(row(rows, i), i, i);
            }
        }
        WelfareRebateDetailFragment detail = page(WelfareRebateDetailFragment.class);
        Host.await(() -> find(detail, "mixsdk_act_detail_content_layout").getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the role row and picks the role at index in the picker's wheel; waits for the gears. */
    private void pickRole(WelfareRebateDetailFragment detail, int index) {
        int asked = requests("REBATE_GEAR_LIST");
        click(detail, "mixsdk_act_detail_select_server_layout");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) SdkHost.view(picker, "mixsdk_options1")).setCurrentItem(index);
        SdkHost.click(picker, "mixsdk_id_btn_confirm");
        Host.await(() -> requests("REBATE_GEAR_LIST") > asked);
        settle();
    }

    // ---- the panel's pages ----

    /** The welfare tab's page on top, once it is that class and shows. */
    private <T extends Fragment> T page(Class<T> type) {
        Host.await(() -> type.isInstance(top()) && top().getView() != null);
        settle();
        return type.cast(top());
    }

    private Fragment top() {
        for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WelfareFragment) {
                BaseViewPagerFragment tab = (BaseViewPagerFragment) fragment;
                return tab.mFragments == null ? null : tab.mFragments.get(tab.mFragments.size() - 1);
            }
        }
        return null;
    }

    /** The page's back arrow; waits for the page under it. */
    private void back(Fragment page) {
        click(page, "mixsdk_img_back");
        Host.pass(500);
        Host.await(() -> top() != page);
    }

    /** Lets the answers arrive and the views lay out (a frame, the refresh's posted start). */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            Host.pass(20);
            Host.await(() -> true);
        }
    }

    private int requests(String name) {
        int count = 0;
        synchronized (host.server.received) {
            for (Request request : host.server.received) {
                count += request.name.equals(name) ? 1 : 0;
            }
        }
        return count;
    }

    // ---- views ----

    private static View find(View root, String idName) {
        View view = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    private static View find(Fragment page, String idName) {
        return find(page.getView(), idName);
    }

    private static String text(Object where, String idName) {
        return ((TextView) (where instanceof Fragment ? find((Fragment) where, idName) : find((View) where, idName))).getText().toString();
    }

    private void click(Fragment page, String idName) {
        assertTrue(idName + " takes taps", find(page, idName).performClick());
        settle();
    }

    /** The list's row at position, laid out on the screen. */
    private View row(Fragment page, String listId, int position) {
        return row((ListView) find(page, listId), position);
    }

    private View row(ListView list, int position) {
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " shows", row);
        return row;
    }
}
