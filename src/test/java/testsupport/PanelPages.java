package testsupport;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.widget.refresh.PullToRefreshLayout;

import platform.Host;

/**
 * The pages of one panel tab, for the tests: the tab's page on top (its root page or the last one a
 * tap pushed), the views of a page by id name, a tap, typing, a pull up at the end of a list.
 */
public class PanelPages {

    private final Float$TransPluginActivity panel;
    private final Class<? extends BaseViewPagerFragment> tab;

    public PanelPages(Float$TransPluginActivity panel, Class<? extends BaseViewPagerFragment> tab) {
        this.panel = panel;
        this.tab = tab;
    }

    /** The tab's container while the panel holds it. */
    public BaseViewPagerFragment tab() {
        for (Fragment fragment : panel.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return (BaseViewPagerFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Waits until the tab's top page is of the type and shows its view; returns it. */
    public <T extends Fragment> T top(Class<T> type) {
        Host.await(() -> {
            Host.pass(50);
            BaseViewPagerFragment container = tab();
            Fragment top = container.mFragments.get(container.mFragments.size() - 1);
            return type.isInstance(top) && top.getView() != null && !container.isNavigating();
        });
        BaseViewPagerFragment container = tab();
        return type.cast(container.mFragments.get(container.mFragments.size() - 1));
    }

    /** Goes back from the top page by its back arrow; waits out the pager's move. */
    public void back(Fragment page) {
        click(page, "mixsdk_img_back");
        Host.pass(400);
    }

    public static View view(Fragment page, String idName) {
        Activity activity = page.getActivity();
        View view = page.getView().findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null) {
            throw new AssertionError("no view " + idName + " in " + page.getClass().getSimpleName());
        }
        return view;
    }

    public static String text(Fragment page, String idName) {
        return ((TextView) view(page, idName)).getText().toString();
    }

    public static void click(Fragment page, String idName) {
        view(page, idName).performClick();
        Host.await(() -> true);
    }

    public static void type(Fragment page, String idName, String text) {
        ((EditText) view(page, idName)).setText(text);
    }

    /** The list's last row brought into view, then a finger pulling the list up past its foot. */
    public static void pullUp(PullToRefreshLayout layout, ListView list) {
        list.setSelection(list.getCount() - 1);
        layout.measure(View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layout.getHeight(), View.MeasureSpec.EXACTLY));
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        float y = layout.getHeight() - 1;
        float[] moves = new float[22];
        for (int i = 0; i < moves.length; i += 2) {
            moves[i] = 10;
            moves[i + 1] = y - i * layout.getHeight() / 10f;
        }
        SdkHost.touch(layout, moves);
    }
}
