package com.gardafen.android.util;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ViewUtils {
	/**
	 * Pull to refresh header data
	 * 
	 * @return true if the Refreshable View is ready to pull down
	 */
	public static boolean isReadyForPullStart(AbsListView listView) {
		// An empty list counts as ready in both directions.
		if (listView.getChildCount() == 0) {
			return true;
		} else if (listView.getFirstVisiblePosition() > 0) {
			return false;
		} else if (listView.getChildAt(0).getTop() < listView.getPaddingTop()) {
			return false;
		}

		return true;
	}

	/**
	 * Pull to load more footer data
	 * 
	 * @return true if the Refreshable View is ready to pull up
	 */
	public static boolean isReadyForPullEnd(AbsListView listView) {
		if (listView.getChildCount() == 0) {
			return true;
		} else if ((listView.getCount() - 1) != listView.getLastVisiblePosition()) {
			return false;
		} else if (listView.getChildAt(listView.getLastVisiblePosition()
				- listView.getFirstVisiblePosition()).getBottom() > listView
				.getBottom() - listView.getPaddingBottom()) {
			return false;
		}

		return true;
	}

	/**
	 * Pull to refresh header data
	 * 
	 * @return true if the Refreshable View is ready to pull down
	 */
	public static boolean isReadyForPullStart(ScrollView scrollView) {
		return scrollView.getScrollY() == 0;
	}

	/**
	 * Pull to load more footer data
	 * 
	 * @return true if the Refreshable View is ready to pull up
	 */
	public static boolean isReadyForPullEnd(ScrollView scrollView) {
		View childView = scrollView.getChildAt(0);
		// With no child the content height is 0, so the check holds for any non-negative scroll.
		int scrollViewContentHeight = childView == null ? 0 : childView
				.getHeight();
		return scrollView.getScrollY() >= (scrollViewContentHeight - scrollView
				.getHeight());
	}

	/**
	 * Pull to refresh header data
	 * 
	 * @return true if the Refreshable View is ready to pull down
	 */
	public static boolean isReadyForPullStart(WebView webView) {
		return webView.getScrollY() == 0;
	}

	/**
	 * Pull to load more footer data
	 * 
	 * @return true if the Refreshable View is ready to pull up
	 */
	public static boolean isReadyForPullEnd(WebView webView) {
		/**
		 * 内容高度按缩放比例换算后，使用Math.floor进行向下取整
		 */
		final double webViewContentHeight = Math.floor(webView.getContentHeight() * webView.getScale());
		// Ready once the scroll reaches or passes the scaled content height minus the view height.
		return webView.getScrollY() >= (webViewContentHeight - webView.getHeight());
	}
}
