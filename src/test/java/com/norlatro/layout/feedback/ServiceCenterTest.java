/*
 * Tests the panel's service tab and the pages it leads to. The shared helper service logs a player
 * in and waits until the service data from that login has reached ServiceCenterManager. It then
 * opens the panel and selects item 6, and FeedbackTest reuses it the same way. The serviceType in
 * the server's service map picks the page: in the default state it is the service centre with FAQ
 * tabs, while types 1, 2 and 3 pick a web page, an email page and a QR picture. Other tests cover
 * a pager adapter swap, an empty service map, and reaching the centre from the personal centre
 * when the menu has no item 6.
 */
package com.norlatro.layout.feedback;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.FragmentListPagerAdapter;
import com.norlatro.layout.fragment.EmailFragment;
import com.norlatro.layout.profile.edit.PersonalCenterFragment;
import com.norlatro.layout.profile.edit.ToolFragment;
import com.norlatro.layout.storage.ServiceCenterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import platform.Host;
import testsupport.PanelPages;
import testsupport.SdkHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.PanelPages.click;
import static testsupport.PanelPages.text;
import static testsupport.PanelPages.view;

/** The panel's service page (type 6): the page the service type picks, the service centre with its FAQ tabs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** Logs in (the login loads the service data), opens the panel and its service tab. */
    static PanelPages service(SdkHost host) {
        // The login is what loads the service data, so the wait below can only succeed after it.
        host.loggedInWithBall("player1", "secret1");
        // Waits for the SERVICE_CENTER request, then until the manager's bean is non-null exactly
        // when the server's service map is not empty. With an empty map the condition holds while
        // the bean stays null.
        Host.await(() -> host.server.last("SERVICE_CENTER") != null && !host.server.service.isEmpty()
                == (ServiceCenterManager.getInstance().getServiceCenterBean() != null));
        Float$TransPluginActivity panel = host.openPanel();
        panel.selectMainItemPage("6");
        return new PanelPages(panel, ChatFragment.class);
    }

    private static List<String> tabs(ServiceCenterFragment page) {
        // Reads each tab's title from the first child of each tab view, in order.
        ViewGroup tabs = (ViewGroup) view(page, "mixsdk_tablayout");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    @Test
    public void newFaqPagesReplaceTheShownOnes() {
        ServiceCenterFragment page = service(host).top(ServiceCenterFragment.class);
        ViewPager pager = (ViewPager) view(page, "mixsdk_viewpager");
        // Waits until both FAQ pages exist as child fragments before they are replaced.
        Host.await(() -> page.getChildFragmentManager().getFragments().size() == 2);
        List<Fragment> fresh = Arrays.asList(new Fragment(), new Fragment());
        ((FragmentListPagerAdapter) pager.getAdapter()).setFragments(fresh, Arrays.asList("a", "b"));
        // An always-true await gives the adapter's change a pass to take effect before the
        // comparison.
        Host.await(() -> true);
        // The lists are compared as sets, so the order of getFragments is not part of the check.
        assertEquals(new HashSet<>(fresh), new HashSet<>(page.getChildFragmentManager().getFragments()));
    }

    @Test
    public void serviceCentreShowsTheFaqByCategoryAndOpensOnlineService() {
        PanelPages pages = service(host);
        ServiceCenterFragment page = pages.top(ServiceCenterFragment.class);
        assertEquals("客服中心", text(page, "mixsdk_tv_title"));
        // The server's FAQ has two categories, so there are two tabs in that order.
        assertEquals("one tab per FAQ category", java.util.Arrays.asList("账号问题", "充值问题"), tabs(page));

        ((ViewGroup) view(page, "mixsdk_tablayout")).getChildAt(1).performClick();
        ViewPager pager = (ViewPager) view(page, "mixsdk_viewpager");
        Host.await(() -> pager.getCurrentItem() == 1);
        // Picks the problem fragment for tab 1 by its problem_position argument rather than by
        // list order; get throws if none matches.
        Fragment problems = page.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("problem_position") == 1).findFirst().get();
        ListView list = (ListView) view(problems, "mixsdk_lv_problem");
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("1. 充值后没有到账？", text(problems, "mixsdk_tv_problem_question"));
        // The answer is hidden until its question is clicked, and populateItems runs again after
        // the click so the rebuilt row shows it.
        assertEquals(View.GONE, view(problems, "mixsdk_tv_problem_answer").getVisibility());
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, view(problems, "mixsdk_tv_problem_answer").getVisibility());

        click(page, "mixsdk_online_service");
        EmailFragment online = pages.top(EmailFragment.class);
        assertEquals("在线客服", text(online, "mixsdk_tv_title"));
        // The online page loads serviceTypeDesc as its URL.
        assertEquals(host.server.service.get("serviceTypeDesc"), ((WebView) view(online, "mixsdk_common_web")).getUrl());
        // Going back must return to the same ServiceCenterFragment instance that was shown before.
        pages.back(online);
        assertEquals(page, pages.top(ServiceCenterFragment.class));
    }

    @Test
    public void onlineServiceTypeOpensItsPage() {
        // serviceType is set before service so that the login loads it.
        host.server.service.put("serviceType", "1");
        WebPageFragment page = service(host).top(WebPageFragment.class);
        assertEquals("在线客服", text(page, "mixsdk_tv_title"));
        assertEquals(host.server.service.get("serviceTypeDesc"), ((WebView) view(page, "mixsdk_common_web")).getUrl());
    }

    @Test
    public void emailServiceTypeShowsTheAddressToCopy() {
        host.server.service.put("serviceType", "2");
        // For type 2, serviceTypeDesc carries the address that is shown and copied.
        host.server.service.put("serviceTypeDesc", "kefu@example.com");
        EmailServiceFragment page = service(host).top(EmailServiceFragment.class);
        assertEquals("kefu@example.com", text(page, "mixsdk_tv_service_email"));
        click(page, "mixsdk_tv_copy_email");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("(MixSDK)客服邮箱复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrServiceTypeShowsThePicture() {
        // A 21-by-21 PNG is stored on the test server and serviceTypeDesc points at its /files/
        // URL, so the width check confirms the shown bitmap is this picture.
        Bitmap picture = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        host.server.files.put("service/qr.png", png.toByteArray());
        host.server.service.put("serviceType", "3");
        host.server.service.put("serviceTypeDesc", host.server.url() + "/files/service/qr.png");
        QrServiceFragment page = service(host).top(QrServiceFragment.class);
        ImageView qr = (ImageView) view(page, "mixsdk_iv_service_qr");
        Host.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(21, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withNoServiceDataTheTabOnlyToasts() {
        // An empty service map leaves the manager's bean null, which is the case the wait in
        // service allows, so the tab only shows the no-data toast.
        host.server.service.clear();
        PanelPages pages = service(host);
        Host.await(() -> pages.tab().getView() != null);
        assertTrue(ShadowToast.showedToast("(MixSDK)没有客服数据"));
        // Tapping the panel's decor view must end the panel even while the empty tab is showing.
        SdkHost.view(host.panel.get(), "mixsdk_float_layout_decor_view").performClick();
        assertTrue("the panel closes from the empty tab", host.panelEnds());
    }

    @Test
    public void personalCentreOpensTheServiceCentreWhenTheMenuHasNoServiceTab() {
        // Removing the menu item whose moduleType is 6 leaves no service tab, so the centre is
        // reached from the personal centre under item 5.
        host.server.menu.removeIf(item -> "6".equals(item.get("moduleType")));
        host.loggedInWithBall("player1", "secret1");
        // Only the bean is awaited here, because the service helper is not used.
        Host.await(() -> ServiceCenterManager.getInstance().getServiceCenterBean() != null);
        Float$TransPluginActivity panel = host.openPanel();
        panel.selectMainItemPage("5");
        PanelPages pages = new PanelPages(panel, ToolFragment.class);
        click(pages.top(PersonalCenterFragment.class), "mixsdk_rlay_item_service_center");
        ServiceCenterFragment page = pages.top(ServiceCenterFragment.class);
        assertEquals(java.util.Arrays.asList("账号问题", "充值问题"), tabs(page));
        // Going back from the centre returns to the personal centre.
        pages.back(page);
        pages.top(PersonalCenterFragment.class);
    }
}
