/*
 * Lets a pull-to-refresh container ask whether this list may be pulled down (it is empty, or its
 * first row sits at the top) or pulled up (its last row is fully on screen and the load-more flag
 * allows it). An optional SimpleScrollListener, once attached with addScrollChangeListener, is
 * told the direction of travel. Direction comes from comparing each reported first-visible
 * position with the one stored in mLastFirstVisibleItem.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norlatro.layout.main.MixSDK;

/**
 * 可下拉刷新的ListView
 *
 */
public class PullableListView extends ListView implements Pullable
{
	/**
	 * Gates canPullUp. It starts true and is changed only through setCanLoadMore.
	 */
	private boolean isCanLoadMore=true;

	/**
	 * Set once in onScroll: the visible row count from the first callback that reports position 0
	 * while this is still 0.
	 */
	private int onePageShowItemNum;

	/**
	 * The first-visible position from the last callback that moved. Starting at 0 means an initial
	 * callback at position 0 returns early without notifying the listener.
	 */
	private int mLastFirstVisibleItem =0;

	public PullableListView(Context context)
	{
		super(MixSDK.getViewContext(context));
		onePageShowItemNum=0;
	}

	public PullableListView(Context context, AttributeSet attrs)
	{
		super(MixSDK.getViewContext(context), attrs);onePageShowItemNum=0;
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(MixSDK.getViewContext(context), attrs, defStyle);onePageShowItemNum=0;
	}

	@Override
	public boolean canPullDown()
	{
		// An empty list always allows pull down. Otherwise row 0 must be the first visible child
		// and its top must be at or below the list's top edge, e.g. top 0 passes and top -12
		// fails.
		if (getCount() == 0)
		{
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0)
		{
			// 滑到ListView的顶部了
			return true;
		} else
			return false;
	}

	@Override
	public boolean canPullUp()
	{
		if (isCanLoadMore){
			// The last adapter position must be on screen, and its child's bottom must be at or
			// above the measured height. With 20 items, first visible 12 and last visible 19,
			// child index 7 is checked. The null test guards that child lookup.
			return isCanLoadMore &&
					(getLastVisiblePosition() == (getCount() - 1)
							&&(getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()))!=null&&
							((getChildAt(getLastVisiblePosition()
									- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()))
			);
		}else{
			return isCanLoadMore;
		}
	}

	public interface SimpleScrollListener{
		void scrollUp();
		void scrollToFirstItem();
		void scrollDown();
	}

	private SimpleScrollListener simpleScrollListener;

	/**
	 * The list keeps a single OnScrollListener, so this call replaces any scroll listener set on
	 * it earlier.
	 */
	public void addScrollChangeListener(SimpleScrollListener listener){
		this.simpleScrollListener=listener;
		addScrollListener();
	}

	private void addScrollListener() {
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
					case SCROLL_STATE_TOUCH_SCROLL://触摸滚动开始
					case SCROLL_STATE_FLING://非触摸状态的滚动
					case SCROLL_STATE_IDLE://滚动停止
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem==0&&onePageShowItemNum==0){
					onePageShowItemNum=visibleItemCount;
				}

				// With first-visible moving from 3 to 5, dy is 2 and scrollDown fires. From 5 to 2
				// fires scrollUp. From 5 to 0 fires scrollToFirstItem instead of scrollUp.
				if (mLastFirstVisibleItem == firstVisibleItem) { // 列表滚动时重复调用,位置相同时早退出,提升效率
					return;
				}
				int dy = firstVisibleItem - mLastFirstVisibleItem;
				if (dy > 0) {// 向下滑动
					mLastFirstVisibleItem = firstVisibleItem;
					if (simpleScrollListener!=null){
						simpleScrollListener.scrollDown();
					}
				} else if(dy<0){
					mLastFirstVisibleItem = firstVisibleItem;
					if (firstVisibleItem==0){//滑到了第一个
						if (simpleScrollListener!=null){
							simpleScrollListener.scrollToFirstItem();
						}
					} else{
						if (simpleScrollListener!=null){
							simpleScrollListener.scrollUp();
						}
					}
			}

			}
		});
	}

	public void setCanLoadMore(boolean isCanLoadMore){
		this.isCanLoadMore=isCanLoadMore;
	}
}
