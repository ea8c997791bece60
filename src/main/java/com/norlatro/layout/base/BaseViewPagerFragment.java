/*
 * Fragment that hosts a stack of pages in a horizontal pager. The root page is the child made by
 * createFragment, and showFragment, goBack and goForwordAndClose push and pop pages at the end of
 * mFragments, the list handed to the adapter. Page indices are read from that list's size after
 * each adapter change. mIndex tracks the current page, mLastFragmentClass the class of the top
 * page, and mNavigating blocks pushes and pops while a delayed pop is pending. createFragment must
 * be called before the view is created so initView can place the child at index 0.
 */
package com.norlatro.layout.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.adapter.RemovableFragmentPagerAdapter;
import com.norlatro.layout.widget.HorizontalViewPager;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public abstract class BaseViewPagerFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    public HorizontalViewPager mViewPager;

    public RemovableFragmentPagerAdapter mPagerAdapter;

    public BaseFragment mChildFragment;
    /**
     * 记录上一次进入的Fragment的类
     */
    private Class mLastFragmentClass;

    public int mIndex = 0;
    private void initView() {
        // Reads mContentView, so this must run after onCreateView has inflated it.
        mViewPager = (HorizontalViewPager) ReflectResource.getInstance(getActivity()).getWidgetView(mContentView,"mixsdk_view_pager_home");
        mFragments = new ArrayList<>();
        // A limit of 20 keeps up to 20 pages on each side of the current one alive, so stacked
        // pages keep their state while hidden.
        mViewPager.setOffscreenPageLimit(20);

        // A container that made no child (ChatFragment with no service data) shows an empty page.
        mFragments.add(mChildFragment != null ? mChildFragment : new Fragment());
        mPagerAdapter = new RemovableFragmentPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setFragments(mFragments, new ArrayList<String>());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 0 is the child: moving to any other index tells it it is hidden, and
                // coming back to 0 tells it it is shown.
                mIndex = position;
                if (mIndex == 0) {
                    mChildFragment.onPageShow();
                } else {
                    mChildFragment.onPageHide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setCurrentItem(0);
    }

    // 为适应嵌套页面的调用
    @Override
    public void onPageShow() {
        // Forwarded only while the root page is current, so a child covered by pushed pages is not
        // told it is visible.
        if (mIndex == 0 && mChildFragment != null) {
            mChildFragment.onPageShow();
        }
    }

    @Override
    public void onPageHide() {
        if (mIndex == 0 && mChildFragment != null) {
            mChildFragment.onPageHide();
        }
    }

    public boolean isNavigating() {
        return mNavigating;
    }

    /**
     * True from the start of a goBack until its delayed removal runs 400 ms later; showFragment,
     * goForwordAndClose and goBack all do nothing in the meantime.
     */
    private boolean mNavigating = false;

    /**
     * This class's own field, which hides the one of the same name in BaseFragment.
     */
    public View mContentView;

    public ArrayList<Fragment> mFragments;

    /**
     * Builds the class through its no-argument constructor and stores it as the root child; if
     * that fails, the previous mChildFragment stays. Returns this container, not the child.
     */
    public Fragment createFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        try {
            mChildFragment = fragmentClass.newInstance();
            mChildFragment.setArguments(args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void showFragment(Fragment fragment) {
        // 与上一次同类的Fragment之间插入一个空Fragment
        if (fragment != null && !fragment.isAdded() && !mNavigating) {
            // Example: with [root, A] and A last pushed, pushing another A gives [root, A, spacer,
            // A] and mIndex 3, while pushing B gives [root, A, B] and mIndex 2. The root's class
            // is never recorded, so the first push never adds a spacer.
            if (fragment.getClass().equals(mLastFragmentClass)) {
                mPagerAdapter.addFragment(new Fragment(), "");
                mPagerAdapter.addFragment(fragment, "");
                mIndex = mFragments.size() - 1;
                mViewPager.setCurrentItem(mIndex);
            } else {
                mPagerAdapter.addFragment(fragment, "");
                mIndex = mFragments.size() - 1;
                mViewPager.setCurrentItem(mIndex);
            }

            mLastFragmentClass = fragment.getClass();
        }
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Pops the top page, and the spacer under it if there is one, but never the root. The pager
     * scrolls back first, and the entries are removed only 400 ms later, so the page being
     * scrolled to is still in place while the pager moves.
     */
    public void goBack() {
        if (mFragments.size() > 1 && !mNavigating) {
            if (mFragments.size() > 2 && mFragments.get(mFragments.size() - 2).getClass().equals(Fragment.class)) {
                // The page under the spacer becomes the top, so its class decides whether the next
                // push needs a spacer.
                mLastFragmentClass = mFragments.get(mFragments.size() - 3).getClass();
                mNavigating = true;
                mIndex = mFragments.size() - 3;
                mViewPager.setCurrentItem(mIndex);
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: [root, A, spacer, A] first scrolls to index 1, then loses its
                        // last two entries, leaving [root, A] with mIndex 1.
                        mPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                        mPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                        mIndex = mFragments.size() - 1;
                        mNavigating = false;
                    }
                }, 400);
            } else if (mFragments.size() > 1) {
                // Example: [root, A, B] scrolls to index 1, then B is removed.
                mLastFragmentClass = mFragments.get(mFragments.size() - 2).getClass();
                mNavigating = true;
                mIndex = mFragments.size() - 2;
                mViewPager.setCurrentItem(mIndex);
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
                        mIndex = mFragments.size() - 1;
                        mNavigating = false;
                    }
                }, 400);
            }
        }
    }

    /**
     * Replaces the top page with the given fragment instead of stacking it on top. Unlike goBack,
     * the removals happen at once, with no delay and without setting mNavigating.
     */
    public void goForwordAndClose(Fragment fragment) {
        if (fragment != null && !fragment.isAdded() && !mNavigating) {
            // Pops the top page, and the spacer under it if there is one, before pushing; the root
            // page stays. mLastFragmentClass still holds the closed page's class, so pushing that
            // class again adds a spacer: [A, B] closing B for another B gives [A, spacer, B].
            if (mFragments.size() > 1) {
                mPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
            }
            if (mFragments.size() > 1 && mFragments.get(mFragments.size() - 1).getClass().equals(Fragment.class)) {
                mPagerAdapter.removeFragment(mFragments.get(mFragments.size() - 1));
            }
            if (fragment.getClass().equals(mLastFragmentClass)) {
                mPagerAdapter.addFragment(new Fragment(), "");
                mPagerAdapter.addFragment(fragment, "");
                mIndex = mFragments.size() - 1;
                mViewPager.setCurrentItem(mIndex);
            } else {
                mPagerAdapter.addFragment(fragment, "");
                mIndex = mFragments.size() - 1;
                mViewPager.setCurrentItem(mIndex);
            }

            mLastFragmentClass = fragment.getClass();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the fixed pager layout by resource name and does not call the BaseFragment
        // version, so getContentView, the header binding and initFragment do not run for this
        // class.
        mContentView = ReflectResource.getInstance(getActivity()).getLayoutView("mixsdk_fragment_viewpager_base_h");
        initView();
        return mContentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result only to the current page, and only when mIndex lies inside the list.
        if (mFragments != null && mIndex< mFragments.size() && mFragments.size()>0 && mFragments.get(mIndex)!=null) {
            mFragments.get(mIndex).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
