package com.gardafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A strip of tabs: each child is one tab, and its index is the tab index. Hidden children keep
 * their index. A click on a child selects it, and every selection fires the listener.
 */
public class SegmentBar extends LinearLayout {

	private int mCurrentTab = 0;

	private OnTabSelectionChanged mTabSelectionListener;

	public SegmentBar(Context context) {
		super(context);
	}

	public SegmentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(mTabOnClickListener);
		child.setSelected(indexOfChild(child) == mCurrentTab);
	}

	public void setTabSelectionListener(OnTabSelectionChanged listener) {
		mTabSelectionListener = listener;
	}

	/**
	 * Marks the child at index as selected and tells the listener, even when the index is
	 * already the current one.
	 */
	public void setCurrentTab(int index) {
		mCurrentTab = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}

		if (mTabSelectionListener != null) {
			mTabSelectionListener.onTabSelectionChanged(index);
		}
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			setCurrentTab(indexOfChild(v));
		}
	};

	public interface OnTabSelectionChanged {
		void onTabSelectionChanged(int index);
	}
}
