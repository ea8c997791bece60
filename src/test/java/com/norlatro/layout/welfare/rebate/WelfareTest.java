/*
 * Drives the rebate screens reached from the panel's welfare tab (module type 9). setUp logs a
 * player in with the ball and reports two roles. openActivity opens the tab and an activity's
 * detail, and pickRole chooses a role and waits for REBATE_GEAR_LIST; from the detail's gear rows
 * the tests reach apply forms and record lists. The server's Welfare, Gear, Application and Issue
 * objects are seeded before a screen opens and read after a submit, so a test checks both what was
 * sent and what was stored. Navigation is followed through top(), the last fragment in
 * WelfareFragment's stack; page() and back() wait for that stack to change, and settle() lets
 * posted work and layout run.
 */
package com.norlatro.layout.welfare.rebate;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.welfare.WelfareCenterItemBean;
import com.norlatro.layout.dialog.afterlogin.ImagePreviewDialog;
import com.norlatro.layout.fragment.EmailFragment;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.Account;
import platform.Gear;
import platform.Host;
import platform.Request;
import platform.Welfare;
import testsupport.SdkHost;

import java.util.concurrent.CountDownLatch;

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
        // Roles are reported in order, so the picker lists r-1 at index 0 and r-2 at index 1,
        // which is what pickRole's index refers to.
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
        // The last choice is saved as user name, server id, role id and server name joined by
        // "&&&", for example name&&&s-2&&&r-2&&&二区.
        assertEquals(UserSession.getUserInfo().getUserName() + "&&&s-2&&&r-2&&&二区",
                ChannelPrefs.getInstance(host.app).loadKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY));
        Request gears = host.server.last("REBATE_GEAR_LIST");
        assertEquals("r-2", gears.param("roleId"));
        assertEquals("s-2", gears.param("serverId"));
        // The activity opened here has id 1, the same activity whose first gear gear(1) returns.
        assertEquals("1", gears.param("activeId"));
        View open = row(detail, "mixsdk_act_detail_list", 0);
        assertEquals("100", text(open, "mixsdk_item_act_detail_and_fafang_status_price"));
        // The first gear still takes applications, so its apply button shows and its records
        // button does not.
        assertEquals(View.VISIBLE, find(open, "mixsdk_item_act_detail_and_fafang_status_request").getVisibility());
        assertEquals(View.GONE, find(open, "mixsdk_item_act_detail_and_fafang_status_check").getVisibility());
        View later = row(detail, "mixsdk_act_detail_list", 1);
        assertEquals(View.VISIBLE, find(later, "mixsdk_item_act_detail_just_line_wdb").getVisibility());

        // The rule link opens RebateRuleFragment with the page in its "url" argument; back()
        // returns to the detail before the service button is tried.
        click(detail, "mixsdk_act_detail_des");
        RebateRuleFragment rule = page(RebateRuleFragment.class);
        assertEquals(host.server.url() + "/page/welfare-rule-1", rule.getArguments().getString("url"));
        back(rule);

        click(detail, "mixsdk_tv_right");
        EmailFragment service = page(EmailFragment.class);
        assertEquals(host.server.url() + "/page/welfare-service", service.getArguments().getString("url"));
    }

    @Test
    public void customTitleApplicationReachesTheServerAndTheDetailRefreshes() {
        WelfareRebateDetailFragment detail = openActivity("自定义称号");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        RebateApplyFragment apply = page(RebateApplyFragment.class);
        type(apply, "mixsdk_et_title_apply_name", "天下第一");
        // layout_2 is the second style option, which the server stores zero-based as style 1.
        click(row(apply, "mixsdk_lv_title_apply", 0), "mixsdk_benefits_apply_item_layout_2");
        click(apply, "mixsdk_tv_title_apply_submit");

        // Welfare id 4 is the custom title activity; its first gear receives the application.
        Gear gear = gear(4);
        Host.await(() -> !gear.applications.isEmpty());
        Gear.Application applied = gear.applications.get(0);
        assertEquals("天下第一", applied.text);
        assertEquals("the second style", 1, applied.style);
        assertEquals("r-1", applied.roleId);
        assertEquals("s-1", applied.serverId);
        // After a successful submit the form closes and the same detail instance is on top again,
        // with its rows reloaded.
        assertEquals(detail, page(WelfareRebateDetailFragment.class));
        View row = row(detail, "mixsdk_act_detail_list", 0);
        Host.await(() -> find(row, "mixsdk_item_act_detail_qfgm_check").getVisibility() == View.VISIBLE);
        assertEquals("the one title applied for", View.GONE, find(row, "mixsdk_item_act_detail_qfgm_request").getVisibility());
    }

    @Test
    public void aTitleTakenOnTheServerIsRefusedWithItsReason() {
        // An application by another user with the same text, so the server refuses the new one.
        gear(4).applications.add(new Gear.Application("other", "r-9", "s-1", "天下第一", 0, "2024-01-01 10:00"));
        WelfareRebateDetailFragment detail = openActivity("自定义称号");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        RebateApplyFragment apply = page(RebateApplyFragment.class);
        type(apply, "mixsdk_et_title_apply_name", "天下第一");
        click(row(apply, "mixsdk_lv_title_apply", 0), "mixsdk_benefits_apply_item_layout_1");
        // Counting before the tap lets the wait tell this submission's TITLE_APPLY apart from
        // earlier ones.
        int asked = requests("TITLE_APPLY");
        click(apply, "mixsdk_tv_title_apply_submit");
        // The submit button is disabled while the request runs; its re-enabling together with the
        // new request marks the refusal as handled.
        Host.await(() -> requests("TITLE_APPLY") > asked && find(apply, "mixsdk_tv_title_apply_submit").isEnabled());
        assertEquals("“天下第一”已被申请，请换一个", ShadowToast.getTextOfLatestToast());
        assertEquals("the form stays", apply, page(RebateApplyFragment.class));
        // Only the seeded application exists; the refused one was not stored.
        assertEquals(1, gear(4).applications.size());
    }

    @Test
    public void customTitleRecordsInThreeTabsWithThePicturePreview() {
        Gear gear = gear(4);
        Gear.Application issued = new Gear.Application(account.userName, "r-1", "s-1", "天下第一", 2, "2024-01-01 10:00");
        // Status 3 is issued and status 2 is rejected with a remark; both belong to the logged-in
        // user on r-1.
        issued.status = 3;
        Gear.Application rejected = new Gear.Application(account.userName, "r-1", "s-1", "无敌", 0, "2024-01-02 10:00");
        rejected.status = 2;
        rejected.remark = "含有不当用语";
        gear.applications.add(issued);
        gear.applications.add(rejected);
        WelfareRebateDetailFragment detail = openActivity("自定义称号");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_check");
        IssueDetailFragment records = page(IssueDetailFragment.class);

        // The records pager opens on item 2, the issued tab, which tab(records, 3) finds by its
        // status argument.
        assertEquals("starts on the issued tab", 2, ((ViewPager) find(records, "mixsdk_viewpager")).getCurrentItem());
        View first = row(tab(records, 3), "mixsdk_welfare_center_list", 0);
        assertEquals("天下第一", text(first, "mixsdk_welfare_service_name"));
        // Style 2 is shown as the one-based label 样式3.
        assertEquals("样式3", text(first, "mixsdk_tv_title_example"));
        assertEquals(View.GONE, find(first, "mixsdk_welfare_err_msg").getVisibility());
        Request asked = host.server.last("CUSTOMIZE_TITLE_LIST");
        assertEquals(UserSession.getUserInfo().getUserName(), asked.param("app_id"));
        // The title list request names the user in app_id and asks for list_type 401.
        assertEquals("401", asked.param("list_type"));
        click(first, "mixsdk_iv_title");
        assertTrue(SdkHost.shown() instanceof ImagePreviewDialog);
        SdkHost.shown().dismiss();

        // The second tab is the one with status argument 1; the rejected application shows there
        // with its remark after a prefix, while the status 0 tab stays empty.
        click(records, "mixsdk_viewpage_tab_2");
        View reviewed = row(tab(records, 1), "mixsdk_welfare_center_list", 0);
        assertEquals("无敌", text(reviewed, "mixsdk_welfare_service_name"));
        assertEquals("原因：含有不当用语", text(reviewed, "mixsdk_welfare_err_msg"));
        assertEquals(View.VISIBLE, find(reviewed, "mixsdk_welfare_err_msg").getVisibility());
        assertEquals(0, ((ListView) find(tab(records, 0), "mixsdk_welfare_center_list")).getAdapter().getCount());
    }

    @Test
    public void serverNameApplicationReturnsToTheRefreshedDetailAndShowsInTheRecords() {
        WelfareRebateDetailFragment detail = openActivity("区服冠名");
        pickRole(detail, 1);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        ApplyServiceNameFragment apply = page(ApplyServiceNameFragment.class);
        // The hint states the 2-to-8 character bound that submit enforces.
        assertEquals("最多申请2-8个字", text(apply, "mixsdk_tv_apply_sname_hint"));
        type(apply, "mixsdk_et_apply_sname_name", "群雄逐鹿");
        click(apply, "mixsdk_tv_apply_submit");

        // Welfare id 5 is the server naming activity.
        Gear gear = gear(5);
        Host.await(() -> !gear.applications.isEmpty());
        Request sent = host.server.last("SERVER_NAME_APPLY");
        assertEquals("群雄逐鹿", sent.param("content"));
        assertEquals("s-2", sent.param("server_id"));
        assertEquals("r-2", sent.param("role_id"));
        assertEquals("501", sent.param("group_id"));
        assertEquals(detail, page(WelfareRebateDetailFragment.class));
        View row = row(detail, "mixsdk_act_detail_list", 0);
        Host.await(() -> find(row, "mixsdk_item_act_detail_qfgm_check").getVisibility() == View.VISIBLE);

        // The records button on the same row opens RebateGearRecordFragment with the new name in
        // its first row.
        click(row, "mixsdk_item_act_detail_qfgm_check");
        RebateGearRecordFragment records = page(RebateGearRecordFragment.class);
        View record = row(records, "mixsdk_lv_listview", 0);
        assertEquals("群雄逐鹿", text(record, "mixsdk_welfare_service_name"));
    }

    @Test
    public void aServerNameOutsideItsBoundsIsNotSent() {
        WelfareRebateDetailFragment detail = openActivity("区服冠名");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        ApplyServiceNameFragment apply = page(ApplyServiceNameFragment.class);
        // One character fails the lower bound and empty text fails the empty check; both errors
        // show in the hint view and no SERVER_NAME_APPLY is sent.
        type(apply, "mixsdk_et_apply_sname_name", "一");
        click(apply, "mixsdk_tv_apply_submit");
        assertEquals("不能少于2个字", text(apply, "mixsdk_tv_apply_sname_hint"));
        type(apply, "mixsdk_et_apply_sname_name", "");
        click(apply, "mixsdk_tv_apply_submit");
        assertEquals("区服名不能为空", text(apply, "mixsdk_tv_apply_sname_hint"));
        assertEquals(0, requests("SERVER_NAME_APPLY"));
    }

    @Test
    public void propApplicationSendsTheChosenCountsWithinTheGearsValue() throws Exception {
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_and_fafang_status_request");
        RebateGearResultFragment apply = page(RebateGearResultFragment.class);
        // Row 0 is a day heading, so the props start at row 1.
        assertEquals("第1天", text(row(apply, "mixsdk_lv_prop_apply", 0), "mixsdk_tv_daytime"));
        View coins = row(apply, "mixsdk_lv_prop_apply", 1);
        ((EditText) find(coins, "mixsdk_et_apply_num")).setText(""); // a cleared count steps from nothing
        // Subtracting from the cleared count leaves nothing to send, so the two adds give 2 and
        // one add on row 4 gives 1; these picks come to 70.00 of the 100.00 the gear allows.
        click(coins, "mixsdk_apply_subtract");
        click(coins, "mixsdk_apply_add");
        click(coins, "mixsdk_apply_add");
        click(row(apply, "mixsdk_lv_prop_apply", 4), "mixsdk_apply_add");
        assertEquals("已选价值：70.00 / 可申请：100.00", text(apply, "mixsdk_tv_prop_total"));
        click(apply, "mixsdk_tv_prop_submit");

        Gear gear = gear(1);
        // One issue is stored per chosen prop, so two picks make two issues.
        Host.await(() -> gear.issues.size() == 2);
        Request sent = host.server.last("PROP_APPLY");
        assertEquals("101", sent.param("num"));
        assertEquals("r-1", sent.param("role_id"));
        assertEquals("一区", sent.param("server_name"));
        JSONArray props = new JSONArray(sent.param("props"));
        assertEquals("金币礼包", props.getJSONObject(0).getString("propName"));
        assertEquals(2, props.getJSONObject(0).getInt("selectNum"));
        assertEquals("坐骑兑换码", props.getJSONObject(1).getString("propName"));
        assertEquals(1, props.getJSONObject(1).getInt("selectNum"));
        assertEquals(detail, page(WelfareRebateDetailFragment.class));
        View row = row(detail, "mixsdk_act_detail_list", 0);
        // "(2)" counts the two issues awaiting dispatch; the gear still allows another
        // application, so both buttons show.
        Host.await(() -> "(2)".equals(text(row, "mixsdk_item_act_detail_and_fafang_status_num_dff")));
        assertEquals("one more application left", View.VISIBLE, find(row, "mixsdk_item_act_detail_and_fafang_status_request").getVisibility());
        assertEquals(View.VISIBLE, find(row, "mixsdk_item_act_detail_and_fafang_status_check").getVisibility());
    }

    @Test
    public void issueRecordsPendingIssuedWithACodeAndFailedReissued() {
        Gear gear = gear(1);
        // One application and three issues: one pending by default, one issued with a code (status
        // 1) and one failed (status 2).
        gear.applications.add(new Gear.Application(account.userName, "r-1", "s-1", null, 0, "2024-01-01 10:00"));
        gear.issues.add(new Gear.Issue(account.userName, "r-1", "s-1", "金币礼包", 2, null, "2024-01-02"));
        Gear.Issue code = new Gear.Issue(account.userName, "r-1", "s-1", "坐骑兑换码", 1, "A1B2C3D4", "2024-01-02");
        code.status = 1;
        Gear.Issue failed = new Gear.Issue(account.userName, "r-1", "s-1", "钻石", 3, null, "2024-01-02");
        failed.status = 2;
        gear.issues.add(code);
        gear.issues.add(failed);
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_and_fafang_status_check");
        RebateFailIssueFragment issues = page(RebateFailIssueFragment.class);
        // The third tab's label carries the count of failed issues.
        assertEquals("发放失败(1)", text(issues, "mixsdk_tv_issue_tab_3"));

        // The issue pager opens on item 2, the failed list, which is held by
        // RebateClaimedFragment.
        assertEquals("starts on the failed list", 2, ((ViewPager) find(issues, "mixsdk_issue_viewpager")).getCurrentItem());
        Fragment failedList = issueTab(issues, RebateClaimedFragment.class);
        assertEquals("钻石", text(row(failedList, "mixsdk_fafang_child_list_list", 0), "mixsdk_item_fafang_ffsb_title"));
        // Confirm asks for a reissue; the server sets the failed issue back to status 0, and the
        // confirm bar then hides.
        click(failedList, "mixsdk_fafang_child_list_confirm");
        Host.await(() -> failed.status == 0);
        // The reissue goes out as TITLE_REISSUE with the server id, cfi "101" and the role id in
        // substr.
        Request sent = host.server.last("TITLE_REISSUE");
        assertEquals("s-1", sent.param("server_id"));
        assertEquals("101", sent.param("cfi"));
        assertEquals("r-1", sent.param("substr"));
        Host.await(() -> find(failedList, "mixsdk_fafang_child_list_confirm_layout").getVisibility() == View.GONE);

        click(issues, "mixsdk_issue_tab_1");
        Fragment pending = issueTab(issues, RebateIssueListFragment.class);
        // The pending list was loaded before the reissue, so a pull-down refresh is needed before
        // the reissued issue shows as its second row.
        settle();
        refresh(pending, "mixsdk_fafang_child_list_apply_refresh_view_body");
        assertEquals("道具数量：3", text(row(pending, "mixsdk_fafang_child_list_list", 1), "mixsdk_item_fafang_dff_num"));
        // A pending row shows the issue's date as its expected dispatch time.
        assertEquals("预计发放：" + failed.date, text(row(pending, "mixsdk_fafang_child_list_list", 1), "mixsdk_item_fafang_dff_time"));

        click(issues, "mixsdk_issue_tab_2");
        View issued = row(issueTab(issues, RebateUnclaimedFragment.class), "mixsdk_fafang_child_list_list", 0);
        // Copying puts the code on the clipboard and shows a dialog that repeats it.
        click(issued, "mixsdk_item_fafang_dff_copy");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1B2C3D4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("激活码为：A1B2C3D4", ((TextView) SdkHost.view(SdkHost.shown(), "mixsdk_common_tv_message")).getText().toString());
    }

    @Test
    public void aServerNameAnswerAfterTheFormIsGoneIsDropped() {
        // Holds back the SERVER_NAME_APPLY answer until the form has been closed.
        CountDownLatch answer = new CountDownLatch(1);
        WelfareRebateDetailFragment detail = openActivity("区服冠名");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        ApplyServiceNameFragment apply = page(ApplyServiceNameFragment.class);
        // The route blocks the server's handler on the latch; an interrupt restores the thread's
        // flag and the route answers null.
        host.server.route("SERVER_NAME_APPLY", request -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        });
        type(apply, "mixsdk_et_apply_sname_name", "群雄逐鹿");
        click(apply, "mixsdk_tv_apply_submit");
        back(apply);
        // Waits until the form fragment is detached from its activity before letting the answer
        // go.
        Host.await(() -> apply.getActivity() == null);
        // Toast count before the release; any toast raised by the late answer would increase it.
        int toasts = ShadowToast.shownToastCount();
        answer.countDown();
        Host.await(() -> host.server.idle());
        settle();
        assertEquals("the answer reaches no page that is gone", toasts, ShadowToast.shownToastCount());
        assertEquals(detail, page(WelfareRebateDetailFragment.class));
    }

    @Test
    public void issueRecordsPageAfterARefreshAndLoadInANewView() {
        Gear gear = gear(1);
        gear.applications.add(new Gear.Application(account.userName, "r-1", "s-1", null, 0, "2024-01-01 10:00"));
        // 21 issues in each of statuses 0, 1 and 2, one more than a page of 20, so every list
        // needs a second page.
        for (int status = 0; status < 3; status++) {
            for (int i = 0; i < 21; i++) {
                Gear.Issue issue = new Gear.Issue(account.userName, "r-1", "s-1", "钻石", 1, null, "2024-01-02");
                issue.status = status;
                gear.issues.add(issue);
            }
        }
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_and_fafang_status_check");
        RebateFailIssueFragment issues = page(RebateFailIssueFragment.class);
        // Tab buttons 1 to 3 open these lists in this order.
        Class<?>[] lists = {RebateIssueListFragment.class, RebateUnclaimedFragment.class, RebateClaimedFragment.class};
        for (int i = 0; i < lists.length; i++) {
            click(issues, "mixsdk_issue_tab_" + (i + 1));
            Fragment tab = issueTab(issues, lists[i].asSubclass(Fragment.class));
            String refreshId = "mixsdk_fafang_child_list_apply_refresh_view_body";
            ListView list = (ListView) find(tab, "mixsdk_fafang_child_list_list");
            Host.await(() -> list.getAdapter().getCount() == 20);
            // 21 rows plus the no-more footer make 22.
            pullUp(tab, refreshId, list, 22);
            // Scrolls back to the top so the pull-down drag can start a refresh.
            row(list, 0);
            // A refresh goes back to page 1 and must page on from there rather than from the old
            // page count.
            refresh(tab, refreshId);
            Host.await(() -> list.getAdapter().getCount() == 20);
            pullUp(tab, refreshId, list, 22);
            // The recreated view must load the first page again.
            newView(tab);
            Host.await(() -> ((ListView) find(tab, "mixsdk_fafang_child_list_list")).getAdapter().getCount() == 20);
        }
    }

    @Test
    public void titleRecordsPageAfterARefreshAndInANewView() {
        Gear gear = gear(4);
        // 25 issued titles give 20 on the first page, then 5 more and the footer for 26.
        for (int i = 0; i < 25; i++) {
            Gear.Application issued = new Gear.Application(account.userName, "r-1", "s-1", "称号" + i, 0, "2024-01-01 10:00");
            issued.status = 3;
            gear.applications.add(issued);
        }
        WelfareRebateDetailFragment detail = openActivity("自定义称号");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_check");
        Fragment tab = tab(page(IssueDetailFragment.class), 3);
        ListView list = (ListView) find(tab, "mixsdk_welfare_center_list");
        Host.await(() -> list.getAdapter().getCount() == 20);
        pullUp(tab, "mixsdk_rlay_refresh_view_body", list, 26);
        row(list, 0);
        refresh(tab, "mixsdk_rlay_refresh_view_body");
        Host.await(() -> list.getAdapter().getCount() == 20);
        pullUp(tab, "mixsdk_rlay_refresh_view_body", list, 26);

        newView(tab);
        ListView again = (ListView) find(tab, "mixsdk_welfare_center_list");
        // The recreated view has a new ListView, so it is looked up again; waiting for an idle
        // server lets page 1's request finish before the pull.
        Host.await(() -> host.server.idle() && again.getAdapter().getCount() == 20);
        pullUp(tab, "mixsdk_rlay_refresh_view_body", again, 26);
        // The page counter restarts with the new view, so the pull asks for page 2 again.
        assertEquals("2", host.server.last("CUSTOMIZE_TITLE_LIST").param("page"));
    }

    @Test
    public void theLastRoleChosenIsKeptForTheNextActivity() {
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        pickRole(detail, 1);
        back(detail);
        int asked = requests("REBATE_GEAR_LIST");
        // The role picked in the earlier activity carries over to this one with no picking, so its
        // first gear load already sends r-2.
        WelfareRebateDetailFragment next = openActivity("冲级奖励");
        Host.await(() -> requests("REBATE_GEAR_LIST") > asked);
        assertEquals("二区-法师", text(next, "mixsdk_act_detail_select_server_info"));
        assertEquals("r-2", host.server.last("REBATE_GEAR_LIST").param("roleId"));
        assertEquals("2", host.server.last("REBATE_GEAR_LIST").param("activeId"));
        View gear = row(next, "mixsdk_act_detail_list", 0);
        // A gear with no amount shows its type's name in the price view.
        assertEquals("no amount: the type's name", "等级奖励", text(gear, "mixsdk_item_act_detail_and_fafang_status_price"));
        assertEquals("type 12 counts nothing to issue", View.GONE, find(gear, "mixsdk_item_act_detail_and_fafang_status_num_dff").getVisibility());
    }

    @Test
    public void gearsLoadByPagesAlsoAfterARefreshFoundMore() {
        // 20 gears fill exactly one page and the server reports no more, so the footer makes 21
        // rows.
        Welfare welfare = gears(20);
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        pickRole(detail, 0);
        ListView list = (ListView) find(detail, "mixsdk_act_detail_list");
        Host.await(() -> list.getAdapter().getCount() == 21);
        assertEquals("20 gears and the no-more footer", 1, list.getFooterViewsCount());

        // Adding gears 21 to 25, worth 210 to 250, after the footer showed checks that a refresh
        // turns paging back on.
        for (int i = 21; i <= 25; i++) {
            welfare.gears.add(new Gear(welfare, 1000 + i, String.valueOf(10 * i), 1, 0, 0));
        }
        refresh(detail, "mixsdk_act_detail_apply_refresh_view_body");
        // After the refresh a full page of 20 shows with no footer, because more may follow.
        Host.await(() -> list.getAdapter().getCount() == 20);
        row(list, 19);
        Host.pass(1000);
        // The same upward drag as pullUp, done by hand after scrolling to row 19.
        SdkHost.touch(find(detail, "mixsdk_act_detail_apply_refresh_view_body"), 10, 600, 10, 300, 10, 10, 10, 10);
        Host.await(() -> list.getAdapter().getCount() == 26);
        assertEquals("2", host.server.last("REBATE_GEAR_LIST").param("currentPage"));
        // Row 24 is gear 25, worth 10 × 25 = 250.
        assertEquals("250", text(row(list, 24), "mixsdk_item_act_detail_and_fafang_status_price"));
    }

    @Test
    public void aPullUpOrARecordsTapAfterTheResumeClearedTheRoleAsksForARole() {
        // 21 gears keep the first page full so paging stays possible; the first gear gets an
        // application so its records button shows.
        gears(21).gears.get(0).applications.add(new Gear.Application(account.userName, "r-1", "s-1", null, 0, "2024-01-01 10:00"));
        WelfareRebateDetailFragment first = openActivity("首充返利");
        pickRole(first, 0);
        back(first);
        // Pausing before reopening and resuming once the list has loaded makes the resume clear
        // the chosen role.
        host.panel.pause();
        WelfareRebateDetailFragment detail = openActivity("首充返利");
        ListView list = (ListView) find(detail, "mixsdk_act_detail_list");
        Host.await(() -> list.getAdapter().getCount() == 20);
        host.panel.resume();
        settle();
        assertEquals("the resume cleared the role", "", text(detail, "mixsdk_act_detail_select_server_info"));
        int asked = requests("REBATE_GEAR_LIST");
        // A target of 20 means no new rows; with no role the pull-up sends no REBATE_GEAR_LIST,
        // which the count check confirms.
        pullUp(detail, "mixsdk_act_detail_apply_refresh_view_body", list, 20);
        assertEquals(asked, requests("REBATE_GEAR_LIST"));
        click(row(list, 0), "mixsdk_item_act_detail_and_fafang_status_check");
        assertEquals("(MixSDK)请先选择区服角色", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApplicationToAnEndedActivityGoesBackToTheRefreshedList() {
        WelfareRebateDetailFragment detail = openActivity("区服冠名");
        pickRole(detail, 0);
        click(row(detail, "mixsdk_act_detail_list", 0), "mixsdk_item_act_detail_qfgm_request");
        ApplyServiceNameFragment apply = page(ApplyServiceNameFragment.class);
        type(apply, "mixsdk_et_apply_sname_name", "群雄逐鹿");
        // Marks the activity finished on the server before the submit, so the application is
        // refused.
        gear(5).welfare.finished = true;
        int listed = requests("WELFARE_CENTER");
        click(apply, "mixsdk_tv_apply_submit");
        Host.await(() -> requests("SERVER_NAME_APPLY") == 1);
        // The refusal goes back past the detail to the activity list, which then reloads
        // WELFARE_CENTER.
        WelfareRebateListFragment list = page(WelfareRebateListFragment.class);
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        Host.await(() -> requests("WELFARE_CENTER") > listed);
        // The list row at 4 must show its status view once the reload is drawn, and no application
        // is stored for the gear.
        View row = row(list, "mixsdk_lv_listview", 4);
        Host.await(() -> find(row, "mixsdk_tv_welfare_status").getVisibility() == View.VISIBLE);
        assertTrue(gear(5).applications.isEmpty());
    }

    // ---- the player's side ----

    /** The game reports a role of the player. */
    private void role(String id, String name, String serverId, String serverName) {
        // Reports the role at level 30 through MixSDK.submitUserGameRole and waits until the
        // server's account has it, so later pickers include it.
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
        // The panel is opened and the module-type "9" menu item tapped only on the first call;
        // later calls expect the list page on top, for example after back().
        if (panel == null) {
            panel = host.openPanel();
            int index = 0;
            // Scans menu entries until moduleType is "9"; with no such entry the index runs past
            // the menu and get throws.
            while (!"9".equals(host.server.menu.get(index).get("moduleType"))) {
                index++;
            }
            ((ViewGroup) SdkHost.view(panel, "mixsdk_float_main_menuitem_body")).getChildAt(index).performClick();
        }
        WelfareRebateListFragment list = page(WelfareRebateListFragment.class);
        ListView rows = (ListView) find(list, "mixsdk_lv_listview");
        // Waits for at least as many rows as the server has activities, so every activity can be
        // matched by name.
        Host.await(() -> rows.getAdapter().getCount() >= host.server.welfares.size());
        // Every row whose name matches is tapped; the loop does not stop after the first match.
        for (int i = 0; i < host.server.welfares.size(); i++) {
            if (name.equals(((WelfareCenterItemBean) rows.getAdapter().getItem(i)).getActiveName())) {
                rows.performItemClick(row(rows, i), i, i);
            }
        }
        WelfareRebateDetailFragment detail = page(WelfareRebateDetailFragment.class);
        // The content layout turns visible only after the detail's data has arrived.
        Host.await(() -> find(detail, "mixsdk_act_detail_content_layout").getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps the role row and picks the role at index in the picker's wheel; waits for the gears. */
    private void pickRole(WelfareRebateDetailFragment detail, int index) {
        // Counting before the tap lets the wait see the gear request that this choice sends.
        int asked = requests("REBATE_GEAR_LIST");
        click(detail, "mixsdk_act_detail_select_server_layout");
        // The role picker is taken to be the dialog shown last.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) SdkHost.view(picker, "mixsdk_options1")).setCurrentItem(index);
        SdkHost.click(picker, "mixsdk_id_btn_confirm");
        Host.await(() -> requests("REBATE_GEAR_LIST") > asked);
        settle();
    }

    // ---- the panel's pages ----

    /** The welfare tab's page on top, once it is that class and shows (a page goes back in 400 ms). */
    private <T extends Fragment> T page(Class<T> type) {
        // Each poll first lets 100 ms pass, so a page still animating in or out is not returned;
        // the page's view must also exist.
        Host.await(() -> {
            Host.pass(100);
            return type.isInstance(top()) && top().getView() != null;
        });
        settle();
        return type.cast(top());
    }

    private Fragment top() {
        // Finds the WelfareFragment among the activity's fragments and returns the last entry of
        // its mFragments, the page on top; the result is null while it has none or no such
        // fragment exists.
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
        // The 500 ms pass covers the 400 ms return animation; the wait then covers a slower update
        // of the stack.
        click(page, "mixsdk_img_back");
        Host.pass(500);
        Host.await(() -> top() != page);
    }

    /** Lets the answers arrive and the views lay out (a frame, the refresh's posted start). */
    private void settle() {
        // Each round lets 20 ms pass and then runs whatever is queued, so work posted by an
        // earlier round also gets to run.
        for (int i = 0; i < 3; i++) {
            Host.pass(20);
            Host.await(() -> true);
        }
    }

    private int requests(String name) {
        int count = 0;
        // Counts while holding the received list's monitor, so writers that lock the same list
        // cannot change it in the middle of the count.
        synchronized (host.server.received) {
            for (Request request : host.server.received) {
                count += request.name.equals(name) ? 1 : 0;
            }
        }
        return count;
    }


    /** The stand-in's first gear of the activity. */
    private Gear gear(int welfareId) {
        // Looks the activity up by id and returns its first gear; an unknown id fails the test
        // with an AssertionError.
        for (Welfare welfare : host.server.welfares) {
            if (welfare.id == welfareId) {
                return welfare.gears.get(0);
            }
        }
        throw new AssertionError("no activity " + welfareId);
    }

    /** The first activity's gears made anew: count gears worth 10, 20, ... */
    private Welfare gears(int count) {
        // Reuses activity 1 and replaces its gears, so gear i has id 1000 + i and value 10 × i;
        // for example, i = 3 gives id 1003 worth "30".
        Welfare welfare = gear(1).welfare;
        welfare.gears.clear();
        for (int i = 1; i <= count; i++) {
            welfare.gears.add(new Gear(welfare, 1000 + i, String.valueOf(10 * i), 1, 0, 0));
        }
        return welfare;
    }

    /** The records tab that lists the status (0 awaiting review, 1 reviewed, 3 issued). */
    private Fragment tab(IssueDetailFragment records, int status) {
        for (Fragment fragment : records.getChildFragmentManager().getFragments()) {
            // Matches a records tab by its "KEY_FaFangZhuangTai" argument, so the tabs' order in
            // the pager does not matter.
            if (fragment.getArguments().getInt("KEY_FaFangZhuangTai") == status) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + status);
    }

    private <T extends Fragment> T issueTab(RebateIssueFragment issues, Class<T> type) {
        // Returns the first child fragment of the class; a missing one fails with its simple name.
        for (Fragment fragment : issues.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no list " + type.getSimpleName());
    }

    /** The player scrolls to the list's end and pulls it up for the next page; waits for count rows. */
    private void pullUp(Fragment page, String refreshId, ListView list, int count) {
        // Scrolls to the last row so the layout sees the list at its end, then lets the scroll
        // settle for a second before the drag.
        row(list, list.getAdapter().getCount() - 1);
        Host.pass(1000);
        // The pointer path goes from y 600 to 300 to 10 and holds there, an upward drag; count
        // includes the no-more footer when one is added.
        SdkHost.touch(find(page, refreshId), 10, 600, 10, 300, 10, 10, 10, 10);
        Host.await(() -> list.getAdapter().getCount() == count);
    }

    /** The page's view is made anew while the page stays (as on a way back through a back stack). */
    private void newView(Fragment page) {
        // Detaching destroys the view and attaching builds a new one for the same fragment
        // instance; commitNow runs each step at once, so the attach finds the detach done.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        settle();
    }

    /** The player pulls the list down to refresh it (once the last load's result has gone). */
    private void refresh(Fragment page, String refreshId) {
        PullToRefreshLayout layout = (PullToRefreshLayout) find(page, refreshId);
        // Polls every 100 ms until the layout is back in INIT and no request is pending, so the
        // drag starts from a finished load.
        Host.await(() -> {
            Host.pass(100);
            return layout.getState() == PullToRefreshLayout.INIT && host.server.idle();
        });
        // Request count before the drag; the wait afterwards needs a new request and an idle
        // server.
        int asked = host.server.received.size();
        // The pointer path goes from y 10 to 300 to 600, a downward drag.
        SdkHost.touch(layout, 10, 10, 10, 300, 10, 600, 10, 600);
        Host.await(() -> host.server.received.size() > asked && host.server.idle());
        settle();
    }

    // ---- views ----

    private static View find(View root, String idName) {
        // Resolves the id by resource name in the root's package and fails with that name when no
        // view matches, instead of with a later NullPointerException.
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
        // Accepts a Fragment or a View as the place to search; anything else fails the cast.
        return ((TextView) (where instanceof Fragment ? find((Fragment) where, idName) : find((View) where, idName))).getText().toString();
    }

    private void click(Fragment page, String idName) {
        click(page.getView(), idName);
    }

    private void click(View root, String idName) {
        // performClick returns false when no click listener is set, so a button without a listener
        // fails here.
        assertTrue(idName + " takes taps", find(root, idName).performClick());
        settle();
    }

    private static void type(Fragment page, String idName, String text) {
        ((EditText) find(page, idName)).setText(text);
    }

    /** The list's row at position, laid out on the screen. */
    private View row(Fragment page, String listId, int position) {
        return row((ListView) find(page, listId), position);
    }

    /** The player scrolls the row into view when it is not. */
    private View row(ListView list, int position) {
        // Waits until the adapter exists and holds more than position items.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        settle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        // Children are indexed from the first visible row; for example, first visible 5 and
        // position 7 give child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " shows", row);
        return row;
    }
}
