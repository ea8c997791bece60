/*
 * Gives the SDK's activities a shared setup. onCreate handles the Android 8.0 orientation case,
 * registers the activity in ActivityStack, drops the title bar, optionally goes full screen and
 * locks orientation. It then takes the root view from getContentView, finds the shared title bar
 * and EmptyLayout widgets in it by resource name, and ends with initActivity. The setter and show
 * helpers act only on widgets that were found. onDestroy removes the stack entry and, once nothing
 * is left, hands the login activity to FloatLifecycleManager, while onResume and onPause report to
 * CollectManager.
 */
package com.norlatro.layout.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.manager.ActivityStack;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.widget.EmptyLayout;
import com.norlatro.messagecollect.CollectManager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * These widgets are filled in by initBaseView after setContentView. Any of them stays null
     * when mContentView is null or an earlier step fails, which is why every helper below checks
     * for null first.
     */
    protected EmptyLayout mEmptyLayout;
    public View mContentView;
    public TextView mTvTitle;
    public TextView mTvRight;
    public ImageView mImgRight;
    public ImageView mImgBack;
    public ImageView mIvBackAll;
    /**
     * Key returned by ActivityStack.putActivity in onCreate. onDestroy removes the entry by this
     * key, not by class name.
     */
    public String activityCurrentName;

    public BaseActivity() {
        // Boolean.FALSE unboxes to false, so the print never runs. The branch only keeps a
        // reference to AntilazyLoad in the constructor.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Resets the private mActivityInfo orientation to SCREEN_ORIENTATION_UNSPECIFIED. Returns
     * false if the field cannot be reached, and the declared orientation then stays.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // A null ActivityInfo is left alone but still returns true, so onCreate logs success.
            if (activityInfo != null) {
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean result = false;
        try {
            // Resolves the platform's internal Window styleable against this activity's theme
            // through reflection. Any lookup or invoke failure leaves the result false, so
            // onCreate then skips fixOrientation.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // The hidden ActivityInfo.isTranslucentOrFloating is static, hence the null receiver.
            result = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The default keeps the activity landscape when BaseConfig asks for landscape. A subclass that
     * returns false is forced to portrait: with SCREEN_LAND configured and the device in
     * landscape, onCreate requests portrait.
     */
    public boolean isMustLandActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0, clear the fixed orientation of translucent or floating activities before onCreate
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Only API 26 exactly takes this path, and only for a translucent or floating theme.
            // The reset runs before super.onCreate because that release throws for such activities
            // when a fixed orientation is declared.
            if (isTranslucentOrFloating()) {
                boolean result = fixOrientation();
                Logger.i("onCreate fixOrientation when Oreo, result = " + result);
            }
        }
        super.onCreate(savedInstanceState);
        // Registration happens before any subclass hook, so the activity is already in
        // ActivityStack when initPreData or initActivity runs.
        activityCurrentName = ActivityStack.getInstance().putActivity(getClass().getName(), this);
        FloatLifecycleManager.getInstance().onActivityCreate();
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (BaseConfig.IS_FULL_SCREEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Subclass hook that runs before the orientation request and the content view. An
        // exception here is only printed, and onCreate carries on.
        try {
            initPreData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Landscape is requested only when the global setting and isMustLandActivity agree;
            // every other case ends in portrait. setRequestedOrientation is called only when the
            // current configuration differs.
            if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND && isMustLandActivity()) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getContentView supplies the root view, initBaseView finds the shared widgets inside it,
        // and initActivity runs last so a subclass can use them. An exception in any step skips
        // the remaining steps and is only logged.
        try {
            mContentView = getContentView();
            setContentView(mContentView);
            initBaseView();
            initActivity();
        } catch (Exception e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    private void initBaseView() {
        if (mContentView != null) {
            mEmptyLayout = (EmptyLayout) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_empty_layout");
            mImgBack = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_img_back");
            mIvBackAll = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_tv_back_all");
            mTvTitle = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_tv_title");
            mTvRight = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_tv_right");
            mImgRight = (ImageView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_img_right");
        }
    }

    public void initPreData() {
    }

    public abstract void initActivity();

    public abstract View getContentView();

    /**
     * String.valueOf turns a null title into the text null rather than clearing the view.
     */
    public void setTitleText(String title) {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(String.valueOf(title));
        }
    }

    public void setRightText(String title) {
        if (mTvRight != null) {
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(String.valueOf(title));
        }
    }

    /**
     * Loads the drawable by resource name through ReflectResource. The one-argument overload below
     * does the same but leaves the click listener untouched.
     */
    public void setRightImage(String resourceName, View.OnClickListener onClickListener) {
        if (mImgRight != null) {
            mImgRight.setVisibility(View.VISIBLE);
            mImgRight.setImageDrawable(ReflectResource.getInstance(this).getDrawable(resourceName));
            mImgRight.setOnClickListener(onClickListener);
        }
    }

    public void setRightImage(String resourceName) {
        if (mImgRight != null) {
            mImgRight.setVisibility(View.VISIBLE);
            mImgRight.setImageDrawable(ReflectResource.getInstance(this).getDrawable(resourceName));
        }
    }

    public void setBackOnClickListener(View.OnClickListener onClickListener) {
        if (mImgBack != null) {
            mImgBack.setVisibility(View.VISIBLE);
            mImgBack.setOnClickListener(onClickListener);
        }
    }

    public void setRightTextAndListener(String title, View.OnClickListener onClickListener) {
        if (mTvRight != null) {
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(String.valueOf(title));
            mTvRight.setOnClickListener(onClickListener);
        }
    }

    public void showLoading() {
        if (mEmptyLayout != null) {
            mEmptyLayout.showLoadingView();
        }
    }

    public void showLoading(String message) {
        if (mEmptyLayout != null) {
            mEmptyLayout.showLoadingView(message);
        }
    }

    /**
     * Both network helpers reuse the error view and differ only in the message text. The retry
     * action comes from setRetryListener.
     */
    public void showNoNet() {
        if (mEmptyLayout != null) {
            mEmptyLayout.showErrorView();
            mEmptyLayout.setErrMessage("暂无网络\n点击页面重试");
        }
    }

    public void showNoData() {
        if (mEmptyLayout != null) {
            mEmptyLayout.showNoDataView();
        }
    }

    public void showNoData(String message) {
        if (mEmptyLayout != null) {
            mEmptyLayout.showNoDataView(message);
        }
    }

    public void showNoData(String msg, Drawable drawable) {
        if (mEmptyLayout != null) {
            mEmptyLayout.showNoDataView(msg, drawable);
        }
    }

    public void showNetError() {
        if (mEmptyLayout != null) {
            mEmptyLayout.showErrorView();
            mEmptyLayout.setErrMessage("呃，数据加载失败~\n点击页面重试");
        }
    }

    public void hideEmptyLayout() {
        if (mEmptyLayout != null) {
            mEmptyLayout.hide();
        }
    }

    public void setRetryListener(EmptyLayout.OnRetryListener retryListener) {
        if (mEmptyLayout != null) {
            mEmptyLayout.setRetryListener(retryListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(activityCurrentName);
        // The float lifecycle is handed to the login activity only when no dialog is showing and
        // ActivityStack reports no activity left. The login activity must also still exist and be
        // neither destroyed nor finishing.
        if (!DialogManager.getInstance().isDialogShowing() && !ActivityStack.getInstance().isActivityExist() && ActivityStack.getInstance().isEmpty()) {
            if (MixSDK.getLoginActivity() != null && !MixSDK.getLoginActivity().isDestroyed() && !MixSDK.getLoginActivity().isFinishing()) {
                FloatLifecycleManager.getInstance().onAllActivitiesDestroyed(MixSDK.getLoginActivity());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectManager.getInstance().onPause(this);
    }

}
