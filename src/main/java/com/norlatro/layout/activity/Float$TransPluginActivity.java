/*
 * Shows a floating-menu panel: a row of menu buttons built from the "menu_item_lists" intent
 * extra, and a ViewPager holding one page for each recognized module type, matched to the buttons
 * by index. initActivity runs view lookup, then buttons, then pages, then listeners. initData adds
 * buttons to a container found by initView, and the page listener set by initListener reads the
 * page list built by initFragment. A button click goes through setIndexSelected to the pager,
 * whose listener hides the old page, shows the new one, reports statistics and clears red dots
 * saved in UserSession's float info. Pages call back through the public methods, and
 * FloatCallbackManager holds the shared listeners, which onDestroy clears.
 */
package com.norlatro.layout.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.adapter.RemovableFragmentPagerAdapter;
import com.norlatro.layout.base.BaseActivity;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.bean.FloatItemInfo;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.callback.PointVisibilityCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.manager.EventReporter;
import com.norlatro.layout.manager.FloatCallbackManager;
import com.norlatro.layout.manager.FloatLifecycleManager;
import com.norlatro.layout.manager.StatisticsManager;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.storage.UserSession;
import com.norlatro.layout.feedback.ChatFragment;
import com.norlatro.layout.giftcenter.MenuFragment;
import com.norlatro.layout.web.integral.TitledWebFragment;
import com.norlatro.layout.profile.edit.ToolFragment;
import com.norlatro.layout.web.h5.WebFragment;
import com.norlatro.layout.welfare.rebate.WelfareFragment;
import com.norlatro.layout.util.SystemUtils;
import com.norlatro.layout.widget.HorizontalViewPager;
import com.norlatro.layout.widget.MainMenuItemView;
import com.norlatro.layout.widget.VerticalViewPager;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also receives permission results, which it forwards to every page, and click events for the root
 * view, the send button and the input overlay.
 */
public class Float$TransPluginActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Outermost decor view; a click on it closes the panel through cancelActivity.
     */
    private View mRootView;
    /**
     * Container that receives one MainMenuItemView per menu entry, in menu order.
     */
    private LinearLayout mBodyMenuItem;
    /**
     * Pager whose page i is mFragments.get(i); it may be a vertical or horizontal subclass
     * depending on the inflated layout.
     */
    private ViewPager mViewPager;
    /**
     * Input overlay, shown by showInputView and hidden when it is clicked.
     */
    private RelativeLayout mLayoutInput;
    private EditText mEtInput;
    private TextView mTvSend;

    /**
     * Page selected before the last button-driven change. onPageSelected uses it to pick the page
     * that gets onPageHide; only setIndexSelected updates it.
     */
    private int mIndexOld = 0;
    /**
     * Shared by setIndexSelected, the goChild* methods and onDestroy, which all act on the page at
     * this position.
     */
    private int mIndex = 0; //记录下当前被点击的按钮的position

    //菜单项集合
    private ArrayList<MainMenuItemView> mMainMenuItemViewList;
    /**
     * One page for each menu entry of a recognized type, added in menu order, so page i normally
     * belongs to menu item i.
     */
    private ArrayList<Fragment> mFragments;
    /**
     * Menu entries from the intent; initData writes each entry's index into its position field,
     * and the button click listener reads it back.
     */
    private ArrayList<FloatItemInfo> mMenuItemLists;

    /**
     * Holds the time of the last page selection in milliseconds. Inside onPageSelected it briefly
     * holds the gap since then, which decides whether a selection is reported.
     */
    private long mTwiceClickTimeOffset = 0;

    /**
     * Stays true until the first onResume that finds pages, so page 0 gets onPageShow once and not
     * on later resumes.
     */
    private boolean firstOpenTheActivity = true;

    public Float$TransPluginActivity() {
        // Boolean.FALSE unboxes to false, so the print never runs; the block only makes the
        // constructor refer to AntilazyLoad. The same pattern recurs in the anonymous classes
        // below.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Sets a transparent window background, then returns the layout chosen by orientation.
     * BaseActivity presumably exposes the returned view as mContentView, which initView searches.
     */
    @Override
    public View getContentView() {
        //透明背景
        getWindow().setBackgroundDrawable(ReflectResource.getInstance(this).getDrawable("mixsdk_background_transparent"));
        // Only SCREEN_LAND gets the landscape layout; any other value of the setting falls back to
        // the portrait layout.
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND) {
            //横屏
            return ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_float_main_land");
        } else {
            //竖屏
            return ReflectResource.getInstance(this).getLayoutView("mixsdk_activity_float_main");
        }
    }

    @Override
    public void initActivity() {
        //初始化view
        initView();

        //初始化数据
        initData();

        //初始化fragment
        initFragment();

        //初始化事件
        initListener();
    }

    /**
     * Looks up every widget by resource name through ReflectResource, so each name must exist in
     * both the landscape and the portrait layout. A missing widget would break the casts or later
     * calls on it.
     */
    private void initView() {
        mRootView = ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_layout_decor_view");
        mBodyMenuItem = (LinearLayout) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_main_menuitem_body");
        mViewPager = (ViewPager) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_view_pager");
        // Both branches fetch the same widget again and narrow the cast, so mViewPager keeps
        // referring to the same view whichever pager subclass was inflated.
        if (mViewPager instanceof VerticalViewPager) {
            mViewPager = (VerticalViewPager) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_view_pager");
        } else if (mViewPager instanceof HorizontalViewPager) {
            mViewPager = (HorizontalViewPager) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_view_pager");
        }
        // Keeps one page on each side of the current one alive in the pager, so neighbouring pages
        // are not rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);

        mLayoutInput = (RelativeLayout) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_layout_input");
        mEtInput = (EditText) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_layout_et_msg_detail_input");
        mTvSend = (TextView) ReflectResource.getInstance(this).getWidgetView(mContentView, "mixsdk_float_layout_tv_msg_detail_send");
    }

    /**
     * Builds one button per menu entry and registers the red-dot callback for the type "5" entry.
     * It must run after initView, because buttons are added to mBodyMenuItem.
     */
    private void initData() {
        mMainMenuItemViewList = new ArrayList<>();
        // If the extra is missing, the list is null and no buttons are built.
        // setRedIvIsVisibility, initFragment and selectMainItemPage check for null, but other
        // methods assume the list is filled.
        mMenuItemLists = (ArrayList<FloatItemInfo>) getIntent().getSerializableExtra("menu_item_lists");
        if (mMenuItemLists != null && mMenuItemLists.size() > 0) {
            //设置setPosition属性值
            for (int i = 0; i < mMenuItemLists.size(); i++) {
                // The stored position is what the click listener passes to setIndexSelected, so a
                // button always selects the page at its own index.
                mMenuItemLists.get(i).setPosition(i);
                // A type "5" entry registers a single point-visibility callback in
                // FloatCallbackManager. If several entries had type "5", each later one would
                // replace the earlier registration, so only the last index would stay wired.
                if ("5".equals(mMenuItemLists.get(i).getModuleType())){
                    final int positionFinal = i;
                    // The callback shows or hides this entry's red dot, then saves the state as
                    // dot tag "1" for VISIBLE and "0" otherwise. It writes the tag at the same
                    // index in the float info's floatBallAnother list, which assumes that list
                    // follows menu order.
                    FloatCallbackManager.getInstance().setPointVisibilityCallBack(new PointVisibilityCallBack() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onShow(int visibility) {
                            // The index is captured when the callback is created. It is valid
                            // because by the time the callback fires, the loop has added a button
                            // for every position up to this one.
                            mMainMenuItemViewList.get(positionFinal).getIvRedView().setVisibility(visibility);
                            //把值记录下
                            FloatInfoResponse floatInfoResponse = UserSession.getFloatInfo();
                            if (floatInfoResponse != null && floatInfoResponse.getFloatBallAnother() != null
                                    && floatInfoResponse.getFloatBallAnother().size() > 0){
                                floatInfoResponse.getFloatBallAnother().get(positionFinal).setDotTag(visibility == View.VISIBLE?"1":"0");
                                UserSession.setFloatInfo(floatInfoResponse);
                            }
                        }
                    });
                }
                //加载主UI的button
                MainMenuItemView mainMenuItemView = new MainMenuItemView(Float$TransPluginActivity.this, mMenuItemLists.get(i));
                // Clicks reach setIndexSelected through the entry's stored position rather than
                // the loop variable, which the anonymous class could not capture anyway.
                mainMenuItemView.setMainMenuItemClickListener(new MainMenuItemView.MainMenuItemClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(AntilazyLoad.class);
                        }
                    }

                    @Override
                    public void onItemClick(FloatItemInfo floatItemInfo) {
                        setIndexSelected(floatItemInfo.getPosition());
                    }
                });
                // Only the first button starts in the selected style, which matches mIndex = 0 and
                // the pager's initial item 0.
                if (i == 0) {
                    //首次设置第一项被选择
                    mainMenuItemView.reSetItemMenuStyleToTrue();
                } else {
                    mainMenuItemView.reSetItemMenuStyle();
                }
                mMainMenuItemViewList.add(mainMenuItemView);
                mBodyMenuItem.addView(mainMenuItemView);
            }
        }
    }

    /**
     * Maps module types to page fragments: "2" and "7" become WebFragment pages, "3" MenuFragment,
     * "4" TitledWebFragment, "5" ToolFragment, "6" ChatFragment, "9" WelfareFragment, and "8" a
     * WebFragment on the raw link. Any other type adds no page.
     */
    private void initFragment() {
        mFragments = new ArrayList<>();

        // The null check is part of the loop condition, so a missing menu list gives an empty page
        // list and an adapter with no pages.
        for (int i = 0; mMenuItemLists != null && i < mMenuItemLists.size(); i++) {
            FloatItemInfo floatItemInfo = mMenuItemLists.get(i);
            if ("2".equals(floatItemInfo.getModuleType())) {
                WebFragment hallFragment = new WebFragment();
                // When no user is logged in, this literal string is sent as the token. For
                // example, a zone value Z produces the URL "Z&token=userinfo_is_null".
                String token = "userinfo_is_null";
                if (UserSession.getUserInfo() != null) {
                    token = UserSession.getUserInfo().getToken();
                }
                // The URL is built by plain concatenation, so the zone value is expected to
                // already contain a query string for "&token=" to attach to.
                String hallUrl = floatItemInfo.getZone() + "&token=" + token;
                // fromWhere is 1 for the type "2" page, 2 for type "7" and -1 for type "8"; the
                // close-all flag is false for all three.
                setArguments(hallFragment, floatItemInfo, hallUrl, 1, false);
                hallFragment.initFragment();
                mFragments.add(hallFragment);
                // Only the entry at position 0 is reported here, because it is shown without any
                // page-change event. Later entries are reported by onPageSelected when selected.
                // Each type uses its own report code, for example type "2" reports code "1".
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"1");
                }
            } else if ("3".equals(floatItemInfo.getModuleType())) {
                MenuFragment giftCenterFragment = new MenuFragment();
                giftCenterFragment.initFragment();
                mFragments.add(giftCenterFragment);
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"3");
                }
            } else if ("4".equals(floatItemInfo.getModuleType())) {
                //积分功能标识
                TitledWebFragment nativeWebFragment = new TitledWebFragment();
                //设置头部标题和内容
                Bundle integralArgs = new Bundle();
                // The titled page gets its own bundle with only title and URL, not the wider set
                // of keys from setArguments.
                integralArgs.putString("KEY_TITLE", floatItemInfo.getModuleName());
                String token = "userinfo_is_null";
                if (UserSession.getUserInfo() != null) {
                    token = UserSession.getUserInfo().getToken();
                }
                // Same token rule as type "2", but the URL comes from the integral field.
                String integralUrl = floatItemInfo.getIntegral() + "&token=" + token;
                integralArgs.putString("KEY_URL", integralUrl);
                nativeWebFragment.setArguments(integralArgs);
                nativeWebFragment.initFragment();
                mFragments.add(nativeWebFragment);
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"5");
                }
            } else if ("5".equals(floatItemInfo.getModuleType())) {
                ToolFragment personalCenterFragment = new ToolFragment();
                personalCenterFragment.initFragment();
                mFragments.add(personalCenterFragment);
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"4");
                }
            } else if ("6".equals(floatItemInfo.getModuleType())) {
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.initFragment();
                mFragments.add(chatFragment);
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"6");
                }
            } else if ("7".equals(floatItemInfo.getModuleType())) {
                WebFragment infoFragment = new WebFragment();
                String token = "userinfo_is_null";
                if (UserSession.getUserInfo() != null) {
                    token = UserSession.getUserInfo().getToken();
                }
                String informationUrl = floatItemInfo.getInformation() + "&token=" + token;
                setArguments(infoFragment, floatItemInfo, informationUrl, 2, false);
                infoFragment.initFragment();
                mFragments.add(infoFragment);
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"2");
                }
            }  else if ("9".equals(floatItemInfo.getModuleType())){
                WelfareFragment welfareFragment = new WelfareFragment();
                welfareFragment.initFragment();
                mFragments.add(welfareFragment);

                //记录福利客服地址
                if (floatItemInfo.getLinkUrl() != null && floatItemInfo.getLinkUrl().trim().length() > 0){
                    // A non-blank link is saved under KEY_FuLiKeFuDiZhi, and a blank or null link
                    // removes the key, so a value from an earlier menu never lingers.
                    ChannelPrefs.getInstance(Float$TransPluginActivity.this).saveKey("KEY_FuLiKeFuDiZhi",floatItemInfo.getLinkUrl());
                }else{
                    ChannelPrefs.getInstance(Float$TransPluginActivity.this).removeKey("KEY_FuLiKeFuDiZhi");
                }
                // Unlike the other web pages, the type "8" branch below makes no report at
                // position 0, which matches onPageSelected making no report for "8".
                if (i == 0){
                    StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"7");
                }
            } else if ("8".equals(floatItemInfo.getModuleType())){
                WebFragment ownWebFragment = new WebFragment();
                // The link is passed as is, with no token added.
                setArguments(ownWebFragment, floatItemInfo, floatItemInfo.getLinkUrl(), -1, false);
                ownWebFragment.initFragment();
                mFragments.add(ownWebFragment);
            }
        }
        // The adapter gets the page list and an empty title list, so the pages have no tab titles.
        RemovableFragmentPagerAdapter fragmentAdapter = new RemovableFragmentPagerAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragments(mFragments, new ArrayList<String>());
        mViewPager.setAdapter(fragmentAdapter);
    }

    /**
     * Wires the three clickable views to onClick and installs the page listener. It must follow
     * initFragment, because the listener reads mFragments.
     */
    private void initListener() {
        mLayoutInput.setOnClickListener(this);
        mRootView.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        // Only onPageSelected does work here; the scroll callbacks are left empty.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Both casts assume every page extends BaseViewPagerFragment. An index past
                    // the end of mFragments or mMenuItemLists throws, and the catch below logs it
                    // and skips the rest.
                    BaseViewPagerFragment old = (BaseViewPagerFragment) mFragments.get(mIndexOld);
                    BaseViewPagerFragment fragment = (BaseViewPagerFragment) mFragments.get(position);
                    old.onPageHide();
                    // Hides the old page before the new one is shown, so two pages are never
                    // marked visible at the same time.
                    long nowTime = System.currentTimeMillis();
                    // The field goes from "last selection time" to "gap since then". On the first
                    // selection it is still 0, so the gap is the full current time and the
                    // selection is always reported.
                    mTwiceClickTimeOffset = nowTime - mTwiceClickTimeOffset;
                    // Debounce: if two selections are 400 ms apart, the second one is not reported
                    // and its red dot is not cleared. If they are 1500 ms apart, both are.
                    if (mTwiceClickTimeOffset > 1000) {
                        FloatItemInfo floatItemInfo = mMenuItemLists.get(position);
                        if ("2".equals(floatItemInfo.getModuleType())) {
                            //玩家大厅点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"1");
                        } else if ("3".equals(floatItemInfo.getModuleType())) {
                            //礼包点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"3");
                            //触发事件上报
                            EventReporter.getInstance().reportEvent(Float$TransPluginActivity.this, "2", null);
                        } else if ("4".equals(floatItemInfo.getModuleType())) {
                            //积分
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"5");
                        } else if ("5".equals(floatItemInfo.getModuleType())) {
                            //浮标点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"4");
                        } else if ("6".equals(floatItemInfo.getModuleType())) {
                            //客服点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"6");
                        } else if ("7".equals(floatItemInfo.getModuleType())) {
                            //资讯点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"2");
                            //触发事件上报
                            EventReporter.getInstance().reportEvent(Float$TransPluginActivity.this, "1", null);
                        } else if ("9".equals(floatItemInfo.getModuleType())) {
                            //福利点击
                            StatisticsManager.getInstance().reportMenuItem(Float$TransPluginActivity.this,"7");
                        } else if ("8".equals(floatItemInfo.getModuleType())) {
                            //不做统计
                        }

                        // Selecting a page clears its red dot and saves dot tag "0". Types "5" and
                        // "9" are excluded, which leaves their dots to their own callbacks and
                        // setRedIvIsVisibility.
                        if (!"5".equals(floatItemInfo.getModuleType()) && !"9".equals(floatItemInfo.getModuleType())) {
                            //只要点击了fragment界面就要去掉那个红点
                            mMainMenuItemViewList.get(position).getIvRedView().setVisibility(View.GONE);
                            //把值记录下
                            FloatInfoResponse floatInfoResponse = UserSession.getFloatInfo();
                            if (floatInfoResponse != null && floatInfoResponse.getFloatBallAnother() != null
                                    && floatInfoResponse.getFloatBallAnother().size() > 0){
                                floatInfoResponse.getFloatBallAnother().get(position).setDotTag("0");
                                UserSession.setFloatInfo(floatInfoResponse);
                            }
                        }
                    }
                    // The timestamp is saved whether or not the selection was reported, so rapid
                    // repeated selections keep suppressing reports.
                    mTwiceClickTimeOffset = nowTime;
                    // Shown last, after the old page is hidden and the reports are sent.
                    fragment.onPageShow();
                } catch (Exception e) {
                    //避免有些机器访问范围越界
                    e.printStackTrace();
                }
            }
        });
        // Starts on the first page, which matches the selected style given to button 0 in
        // initData.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Ignores a click on the already-selected index. Otherwise it resets every button style,
     * highlights the chosen one, records the previous index and moves the pager, which triggers
     * onPageSelected.
     */
    public void setIndexSelected(int index){
        if (mIndex != index){
            //要选择的页面不一样
            reSetItemMenuStyle();
            mMainMenuItemViewList.get(index).reSetItemMenuStyleToTrue();
            // mIndexOld must be updated before setCurrentItem, because onPageSelected reads it to
            // decide which page to hide.
            mIndexOld = mIndex;
            mIndex = index;
            mViewPager.setCurrentItem(mIndex);
        }
    }

    /**
     * 设置该moduleType的红点显示
     * @param moduleType
     * @param visibility
     */
    public void setRedIvIsVisibility(String moduleType,int visibility){
        //用于点亮小红点
        if (mMenuItemLists != null && mMenuItemLists.size() > 0){
            // Works only when every menu entry has a button. A size mismatch makes the call do
            // nothing, without error.
            if (mMenuItemLists.size() == mMainMenuItemViewList.size()){
                for (int i = 0; i < mMenuItemLists.size(); i++) {
                    // Every entry with a matching type is updated, not just the first.
                    // getModuleType must not return null here.
                    if (mMenuItemLists.get(i).getModuleType().equals(moduleType)){
                        mMainMenuItemViewList.get(i).getIvRedView().setVisibility(visibility);
                        //把值记录下
                        FloatInfoResponse floatInfoResponse = UserSession.getFloatInfo();
                        // Only VISIBLE and GONE are saved, as "1" and "0". INVISIBLE changes the
                        // view but leaves the saved dot tag unchanged.
                        if(visibility == View.VISIBLE){
                            if (floatInfoResponse != null && floatInfoResponse.getFloatBallAnother() != null
                                    && floatInfoResponse.getFloatBallAnother().size() > 0){
                                floatInfoResponse.getFloatBallAnother().get(i).setDotTag("1");
                                UserSession.setFloatInfo(floatInfoResponse);
                            }
                        }else if (visibility == View.GONE){
                            if (floatInfoResponse != null && floatInfoResponse.getFloatBallAnother() != null
                                    && floatInfoResponse.getFloatBallAnother().size() > 0){
                                floatInfoResponse.getFloatBallAnother().get(i).setDotTag("0");
                                UserSession.setFloatInfo(floatInfoResponse);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts every button back in its unselected style before setIndexSelected highlights the new
     * one.
     */
    private void reSetItemMenuStyle(){
        for (MainMenuItemView mainMenuItemView:mMainMenuItemViewList) {
            mainMenuItemView.reSetItemMenuStyle();
        }
    }

    /**
     * 在当前页面中跳转并关闭
     * @param fragment
     */
    public void goForwordAndClose(Fragment fragment){
        // Hands the fragment to the current page; if mIndex is out of range, it goes to page 0
        // instead. Both branches throw when there are no pages at all.
        if (mIndex < mFragments.size() && mIndex >= 0){
            //当前显示的是否存在
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(mIndex);
            baseViewPagerFragment.goForwordAndClose(fragment);
        }else{
            //默认是首页
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(0);
            baseViewPagerFragment.goForwordAndClose(fragment);
        }
    }

    /**
     * 在当前页面中显示子fragment
     * @param fragment
     */
    public void goChildFragmentForword(Fragment fragment){
        // Same index fallback as goForwordAndClose, but it asks the page to show a child fragment.
        if (mIndex < mFragments.size() && mIndex >= 0){
            //当前显示的是否存在
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(mIndex);
            baseViewPagerFragment.showFragment(fragment);
        }else{
            //默认是首页
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(0);
            baseViewPagerFragment.showFragment(fragment);
        }
    }

    /**
     * Same index fallback; asks the current page to step back within its own child fragments.
     */
    public void goChildFragmentBack(){
        if (mIndex < mFragments.size() && mIndex >= 0){
            //当前显示的是否存在
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(mIndex);
            baseViewPagerFragment.goBack();
        }else{
            //默认是首页
            BaseViewPagerFragment baseViewPagerFragment = (BaseViewPagerFragment)mFragments.get(0);
            baseViewPagerFragment.goBack();
        }
    }

    /**
     * Builds the shared argument bundle for the WebFragment pages. KEY_PORT is always false and
     * key_isshowinmain always true, whatever the caller passes.
     */
    private void setArguments(Fragment fragment, FloatItemInfo floatItemInfo,
                              String url, int fromWhere, boolean showCloseAll) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", floatItemInfo.getModuleName());
        bundle.putString("KEY_URL", url);
        bundle.putInt("KEY_FROM_WHERE", fromWhere);
        bundle.putBoolean("KEY_SHOW_CLOSE_ALL", showCloseAll);
        bundle.putBoolean("KEY_PORT", false);
        bundle.putBoolean("key_isshowinmain",true);
        fragment.setArguments(bundle);
    }

    /**
     * Notifies the lifecycle manager on every resume, and on the first resume that finds pages,
     * also calls onPageShow on page 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FloatLifecycleManager.getInstance().notifyResume();
        //首次显示时通知第一个页面
        if (mFragments != null && mFragments.size() > 0 && firstOpenTheActivity){
            // Clears the flag before the call, so a later resume never shows page 0 a second time.
            firstOpenTheActivity = false;
            ((BaseViewPagerFragment)mFragments.get(0)).onPageShow();
        }
    }

    /**
     * 选择主界页面
     * @param moduleType moduleType
     * @return 未找到该moduleType时返回true
     */
    public boolean selectMainItemPage(String moduleType){
        // Returns false and selects the page when some entry's type equals moduleType. It returns
        // true when none matches, when moduleType is null, or when the list is null or empty. For
        // example, "6" at index 2 selects page 2 and returns false.
        boolean returnValue = true;
        for (int i = 0; mMenuItemLists != null && i < mMenuItemLists.size(); i++) {
            FloatItemInfo floatItemInfo = mMenuItemLists.get(i);
            if (moduleType != null && moduleType.equals(floatItemInfo.getModuleType())){
                returnValue = false;
                setIndexSelected(i);
                break;
            }else{
                // Resetting to true on each mismatch does not change the result, because a match
                // breaks out of the loop first.
                returnValue = true;
            }
        }
        return returnValue;
    }

    //退出父Activity
    public void cancelActivity() {
        // Closing is blocked while any page reports isNavigating; in that case the method returns
        // and the activity stays open.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                if (fragment instanceof BaseViewPagerFragment) {
                    if (((BaseViewPagerFragment) fragment).isNavigating()) {
                        return;
                    }
                }
            }
            finish();
            //end 关闭页面动画
            int startEnterAnim = Resources.getSystem().getIdentifier("slide_in_left", "anim", "android");
            int endExitAnim = Resources.getSystem().getIdentifier("slide_out_left", "anim", "android");
            Float$TransPluginActivity.this.overridePendingTransition(startEnterAnim, endExitAnim);
        } else {
            finish();
            //end 关闭页面动画
            int startEnterAnim = Resources.getSystem().getIdentifier("slide_in_left", "anim", "android");
            int endExitAnim = Resources.getSystem().getIdentifier("slide_out_left", "anim", "android");
            Float$TransPluginActivity.this.overridePendingTransition(startEnterAnim, endExitAnim);
        }
    }

    /**
     * A registered child handler takes precedence; the parent handler gets the result only when no
     * child handler is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FloatCallbackManager.getInstance().getChildActivityResultHandler() != null) {
            FloatCallbackManager.getInstance().getChildActivityResultHandler().onActivityResult(requestCode, resultCode, data);
        } else {
            if (FloatCallbackManager.getInstance().getActivityResultHandler() != null) {
                FloatCallbackManager.getInstance().getActivityResultHandler().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back goes through cancelActivity, so a page that is navigating also blocks the back key.
     */
    @Override
    public void onBackPressed() {
        cancelActivity();
    }

    //显示输入框
    public void showInputView(boolean above) {
        // Only a true argument clears the old text; false keeps any draft typed earlier.
        if (above) {
            mEtInput.setText("");
        }

        mLayoutInput.setVisibility(View.VISIBLE);
        SystemUtils.showKeyboard(Float$TransPluginActivity.this, mContentView);
    }

    /**
     * Dispatches by comparing view ids, so the root, send and input views must have distinct ids.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == mRootView.getId()) {
            cancelActivity();
        } else if (id == mTvSend.getId()) {
            // Trimmed text is what gets sent, so input made only of spaces counts as empty and
            // shows the toast.
            String inputText = mEtInput.getText().toString().trim();
            if (TextUtils.isEmpty(inputText)) {
                ToastUtils.show("(MixSDK)请输入内容");
            } else {
                // The child input listener takes precedence over the parent one, the same rule as
                // for activity results. If neither is set, the text is dropped without notice.
                if (FloatCallbackManager.getInstance().getChildInputListener() != null) {
                    FloatCallbackManager.getInstance().getChildInputListener().send(inputText);
                } else {
                    if (FloatCallbackManager.getInstance().getInputListener() != null) {
                        FloatCallbackManager.getInstance().getInputListener().send(inputText);
                    }
                }
            }
        } else if (id == mLayoutInput.getId()) {
            hideInputView();
        }
    }

    //隐藏输入框
    public void hideInputView() {
        // When the overlay is visible, the keyboard is hidden using the input field, then the
        // overlay is hidden. Otherwise only the keyboard is hidden, using the content view.
        if (mLayoutInput.getVisibility() == View.VISIBLE) {
            SystemUtils.hideKeyboard(Float$TransPluginActivity.this, mEtInput);
            mLayoutInput.setVisibility(View.GONE);
        } else {
            SystemUtils.hideKeyboard(Float$TransPluginActivity.this, mContentView);
        }
    }

    @Override
    public void onDestroy() {
        // The page shown when the panel closes is hidden, so its time on screen is reported.
        if (mFragments != null && mFragments.size() > mIndex){
            ((BaseViewPagerFragment)mFragments.get(mIndex)).onPageHide();
        }
        // The page is hidden before the superclass teardown, while the pages are still attached.
        super.onDestroy();
        SystemUtils.hideKeyboard(Float$TransPluginActivity.this, mContentView);
        // Clears every listener this panel may have left in the FloatCallbackManager singleton.
        // The point-visibility callback set in initData refers to this activity's buttons, and
        // would otherwise outlive them.
        FloatCallbackManager.getInstance().setInputListener(null);
        FloatCallbackManager.getInstance().setChildInputListener(null);
        FloatCallbackManager.getInstance().setWebPicSelectCallBack(null);
        //置空已经读过的回调
        FloatCallbackManager.getInstance().setPointVisibilityCallBack(null);
        FloatCallbackManager.getInstance().setChildPointVisibilityCallBack(null);
    }

    /**
     * Every page gets the result, not only the visible one, so each page must check the request
     * code itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fragment : mFragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Lets pages clear the input field, for example after sending, without showing or hiding the
     * overlay.
     */
    public void clearInput() {
        mEtInput.setText("");
    }

}
