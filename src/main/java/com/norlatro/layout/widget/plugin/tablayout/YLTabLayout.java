/*
 * A horizontal tab strip bound to a ViewPager: it builds one TabView per adapter page, keeps the
 * selected tab styled with larger bold text and a visible indicator, and follows the pager through
 * its page change callbacks. setViewPager must be called first, since it registers this layout as
 * the pager's listener and builds the tabs through notifyDataSetChanged. A tab click goes through
 * tabClickListener, which loads the shared ActionImpl with the target index and then either runs
 * it or hands it to an OnInterceptTabClickListener that decides whether and when to run it. A page
 * change from a click or a swipe comes back through onPageSelected to setCurrentItem, which
 * restyles the tabs.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pudding.resloader.ProxyContextImpl;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.util.ScreenUtils;

public class YLTabLayout extends LinearLayout implements PageIndicator {
	/**
	 * Used in place of a null page title so every tab gets some text.
	 */
	private final static CharSequence EMPTY_TITLE = "";

	/**
	 * selectStatus reads the text sizes on every selection, so a change applies at the next
	 * selection; colors and indicator settings are copied into a tab only when addTab creates it,
	 * so setting them later needs notifyDataSetChanged.
	 */
	private float selectedTextSize = 18f, defaultTextSize = 14f;
	private int defaultTextColor, selectedTextColor, tabIndicatorWidth, tabIndicatorHeight, selectedTabIndex;
	private Drawable tabIndicatorDrawable;
	/**
	 * One action is reused for every click and holds only the last clicked index, so an
	 * interceptor that runs an Action after a newer click moves to the newer index.
	 */
	private final ActionImpl action = new ActionImpl();

	private ViewPager viewPager;
	@Nullable
	private ViewPager.OnPageChangeListener listener;
	@Nullable
	private OnTabReselectedListener reselectedListener;
	@Nullable
	private OnInterceptTabClickListener interceptListener;

	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every child is created in addTab as a TabView, so the cast holds for tab clicks.
			TabView view = (TabView) v;
			int newIndex = view.getIndex();
			// Read before the action runs, so the interceptor sees the page that was showing when
			// the tab was tapped.
			int currentItem = viewPager.getCurrentItem();
			action.setNewSelected(newIndex);
			// The clicked tab is styled as selected at once, before any interceptor decides
			// whether the page changes.
			selectStatus(view);
			if (interceptListener != null) {
				interceptListener.interceptTabClick(currentItem, newIndex, action);
			} else {
				action.run();
			}

		}
	};

	public YLTabLayout(Context context) {
		this(context, null);
	}

	public YLTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		// A ProxyContextImpl is unwrapped to its base context before the view is built; any other
		// context is used as given.
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public YLTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr, defStyleRes);
	}

	private void addTab(int i, CharSequence title) {
		TabView tabView = new TabView(getContext());
		tabView.setOnClickListener(tabClickListener);
		tabView.setIndex(i);
		tabView.setSelectedTextColor(selectedTextColor);
		tabView.setDefaultTextColor(defaultTextColor);
		tabView.setTabTextSize(defaultTextSize);
		tabView.setTabIndicatorDrawable(tabIndicatorDrawable);
		tabView.setTabIndicatorHeight(tabIndicatorHeight);
		tabView.setTabIndicatorWidth(tabIndicatorWidth);
		tabView.setTabIndicatorVisibility(INVISIBLE);
		tabView.setText(title);
		// Tab height is 60dp in landscape and 50dp otherwise; at density 2.0 that is 120px or
		// 100px.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND ? 60 : 50));
		// Every tab except the last gets a 26dp end margin, so spacing appears only between tabs:
		// with 3 pages, tabs 0 and 1 get it and tab 2 does not.
		if (viewPager.getAdapter().getCount() - 1 != i) {
			lp.setMarginEnd(ScreenUtils.dip2px(getContext(), 26f));
		}
		addView(tabView, i, lp);
	}

	/**
	 * Resets every tab to the default size, no bold and a hidden indicator, then styles only
	 * selectView; a null selectView, which getChildAt returns for an index out of range, leaves
	 * every tab reset.
	 */
	private void selectStatus(TabView selectView) {
		for (int i = 0; i < getChildCount(); i++) {
			TabView child = (TabView) getChildAt(i);
			child.setTabTextSize(defaultTextSize);
			child.setTabIndicatorVisibility(INVISIBLE);
			child.setBoldText(false);
		}
		if (selectView != null) {
			selectView.setTabTextSize(selectedTextSize);
			selectView.setBoldText(true);
			selectView.setTabIndicatorVisibility(VISIBLE);
		}
	}

	int dpToPx(int dp) {
		// Rounds to the nearest pixel: 50dp at density 2.75 is 137.5, which becomes 138.
		return Math.round(dp * this.getResources().getDisplayMetrics().density);
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from the adapter, so it needs a bound pager with an adapter and must
		// be called again after the adapter's pages or titles change.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) title = EMPTY_TITLE;
			addTab(i, title);
		}
		// An index at or above count is pulled back to the last page, count - 1.
		if (selectedTabIndex >= count) {
			selectedTabIndex = count - 1;
		}
		setCurrentItem(selectedTabIndex);
		requestLayout();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Restyles the tabs before the outside listener hears of the page change.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// Also drives the pager, so this serves both client calls and onPageSelected; below, the
		// view selected flag is set on the tab at item and cleared on all others before
		// selectStatus restyles them.
		selectedTabIndex = item;
		viewPager.setCurrentItem(item, smoothScroll);
		int tabCount = getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = getChildAt(i);
			child.setSelected(i == item);
		}
		selectStatus((TabView) getChildAt(item));
	}

	public void setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
	}

	public void setDefaultTextSize(float defaultTextSize) {
		this.defaultTextSize = defaultTextSize;
	}

	/**
	 * Set Tab click listener.
	 *
	 * @param interceptListener listener to set.
	 */
	public void setOnInterceptTabClickListener(@Nullable OnInterceptTabClickListener interceptListener) {
		this.interceptListener = interceptListener;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Set OnTabReselectedListener.
	 *
	 * @param reselectedListener listener to set.
	 */
	public void setOnTabReselectedListener(@Nullable OnTabReselectedListener reselectedListener) {
		this.reselectedListener = reselectedListener;
	}

	public void setSelectedTabIndex(int selectedTabIndex) {
		this.selectedTabIndex = selectedTabIndex;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setSelectedTextSize(float selectedTextSize) {
		this.selectedTextSize = selectedTextSize;
	}

	public void setTabIndicatorDrawable(Drawable tabIndicatorDrawable) {
		this.tabIndicatorDrawable = tabIndicatorDrawable;
	}

	public void setTabIndicatorHeight(int tabIndicatorHeight) {
		this.tabIndicatorHeight = tabIndicatorHeight;
	}

	public void setTabIndicatorWidth(int tabIndicatorWidth) {
		this.tabIndicatorWidth = tabIndicatorWidth;
	}

	@Override
	public void setViewPager(ViewPager view) {
		setViewPager(view, 0);
		// setViewPager(view, 0) selects item 0 only when it binds a new pager and does nothing for
		// the same pager; this call styles the first tab in both cases.
		selectStatus((TabView) getChildAt(0));
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// Binding the same pager again does nothing. When switching, every page change listener on
		// the old pager is removed, not only this one, and a pager without an adapter is rejected
		// before any field changes.
		if (viewPager != view) {
			if (viewPager != null) {
				viewPager.clearOnPageChangeListeners();
			}
			final PagerAdapter adapter = view.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			viewPager = view;
			viewPager.addOnPageChangeListener(this);
			notifyDataSetChanged();
			// notifyDataSetChanged has already selected the stored selectedTabIndex; this then
			// moves to initialPosition.
			setCurrentItem(initialPosition);
		}
	}

	/**
	 * Implementation of {@link Action}
	 */
	private class ActionImpl implements Action {
		private int newSelected;

		@Override
		public void run() {
			// Compared with the page showing when run() is called, so an interceptor that runs the
			// action later gets the reselect check against that page.
			int currentPos = viewPager.getCurrentItem();
			if (reselectedListener != null && newSelected == currentPos) {
				reselectedListener.onTabReselected(newSelected);
			}
			// Jumps without smooth scrolling; on a page change the pager's callback reaches
			// onPageSelected, which restyles the tabs.
			viewPager.setCurrentItem(newSelected, false);
		}

		public void setNewSelected(int newSelected) {
			this.newSelected = newSelected;
		}

	}

	/**
	 * An Action that to run.
	 */
	public interface Action {
		/**
		 * Run it.
		 */
		void run();
	}

	/**
	 * A Callback that will be called when the same Tab is clicked.
	 */
	public interface OnTabReselectedListener {
		/**
		 * Called when the already selected tab is clicked again.
		 *
		 * @param position position of the selected tab.
		 */
		void onTabReselected(int position);
	}

	/**
	 * Callback interface invoked when Tab is clicked.
	 */
	public interface OnInterceptTabClickListener {
		/**
		 * Called when a tab is clicked. The page only changes once
		 * {@link Action#run()} is called.
		 *
		 * @param currentPosition position current tab.
		 * @param newPosition     position to select.
		 * @param action          {@link Action} instance to trigger the procedure.
		 */
		void interceptTabClick(int currentPosition, int newPosition, Action action);
	}
}
