package com.gardafen.android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, while auto-scroll runs, moves to the next page every few seconds and goes
 * back to the first page after the last. The adapter is the caller's own, so getAdapter() gives
 * the real page count and positions.
 */
public class LoopViewPager extends ViewPager {

	private static final long AUTO_SCROLL_INTERVAL = 5000;

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Restarts the timer, so calling it again while running keeps a single pending step.
	 */
	public void startAutoScroll() {
		removeCallbacks(mAutoScrollRunnable);
		postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		removeCallbacks(mAutoScrollRunnable);
	}

	private Runnable mAutoScrollRunnable = new Runnable() {

		public void run() {
			PagerAdapter adapter = getAdapter();
			// With 0 or 1 pages there is nothing to move to, but the timer keeps running for
			// pages that arrive later.
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next < adapter.getCount()) {
					setCurrentItem(next, true);
				} else {
					setCurrentItem(0, false);
				}
			}
			postDelayed(this, AUTO_SCROLL_INTERVAL);
		}
	};
}
