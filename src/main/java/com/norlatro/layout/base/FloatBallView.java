/*
 * Subclass of FloatingView that supplies the ball's layout, snaps the ball to a side edge after a
 * drag, and turns a tap into opening the panel activity. A tap reads the float info stored in
 * UserSession at that moment. So a ball that appears before that info has arrived only shows a
 * wait message.
 */
package com.norlatro.layout.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.util.ScreenUtils;

/**
 * 悬浮球：FloatLifecycleManager puts it on the screen after login. Dragging moves it, and on
 * release it snaps to the nearer side edge; a tap opens the user-centre panel with the menu of the
 * login's float info.
 */
public class FloatBallView extends FloatingView {

    public FloatBallView(Context context) {
        super(context);
        // Tap handling goes through openPanel, which reads the session each time rather than
        // keeping a copy.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPanel();
            }
        };
    }

    /**
     * Called from FloatingView's constructor, so only its fields (mContext) are set here.
     */
    @Override
    public View onCreateView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_view_float_ball");
    }

    /**
     * After a drag (not a tap) the ball goes to the left or right edge, whichever its centre is nearer.
     */
    @Override
    public void doChildHandleUp() {
        // Example: a screen 1080 wide and a ball 120 wide at x 400 give a centre of 460, which is
        // below 540, so x becomes 0. At x 500 the centre is 560, so x becomes 1080 - 120 = 960.
        int screenWidth = ScreenUtils.getWindowWidth(mBaseContext);
        updateViewPositionX(mParams.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth());
    }

    /**
     * The panel's pages are indexed like the float info's list, so the list goes over unchanged.
     */
    private void openPanel() {
        FloatInfoResponse floatInfo = UserSession.getFloatInfo();
        // A missing or empty menu list stops here with a toast, since the panel would have no
        // pages to show.
        if (floatInfo == null || floatInfo.getFloatBallAnother() == null || floatInfo.getFloatBallAnother().isEmpty()) {
            ToastUtils.show("(MixSDK)菜单加载中，请稍后再试");
            return;
        }
        Intent intent = new Intent(mBaseContext, Float$TransPluginActivity.class);
        intent.putExtra("menu_item_lists", floatInfo.getFloatBallAnother());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(mBaseContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mBaseContext.startActivity(intent);
    }
}
