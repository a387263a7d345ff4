package com.gardafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Stacks its children as full-size screens, one below the other: screen 0 is the upper one and
 * screen 1 the lower one. A pull up on screen 0 moves to screen 1 once the listener says screen 0
 * is at its end; a pull down on screen 1 moves back once the listener says screen 1 is at its
 * start. Otherwise the touch stays with the screen's own scrolling views.
 */
public class SplitScrollView extends ViewGroup {

	private static final int SNAP_DURATION = 400;

	private int mCurrentScreen = 0;

	private Scroller mScroller;

	private int mTouchSlop;

	private float mDownY;

	private float mLastY;

	private boolean mIsBeingDragged = false;

	private OnPullScreenListener mOnPullScreenListener;

	public SplitScrollView(Context context) {
		super(context);
		initSplitScrollView(context);
	}

	public SplitScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSplitScrollView(context);
	}

	private void initSplitScrollView(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPullScreenListener(OnPullScreenListener listener) {
		mOnPullScreenListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, r - l, (i + 1) * height);
		}
		// Keeps the current screen in view when the size changes.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(0, mCurrentScreen * height);
		}
	}

	/**
	 * True when a move of dy (positive is the finger going down) pulls toward a neighbour screen
	 * that the listener allows.
	 */
	private boolean isReadyForPull(float dy) {
		if (mOnPullScreenListener == null) {
			return false;
		}
		if (dy < 0) {
			return mCurrentScreen < getChildCount() - 1
					&& mOnPullScreenListener.isReadyForPullEnd(mCurrentScreen);
		} else {
			return mCurrentScreen > 0
					&& mOnPullScreenListener.isReadyForPullStart(mCurrentScreen);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				mIsBeingDragged = !mScroller.isFinished();
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop && isReadyForPull(dy)) {
					mIsBeingDragged = true;
					mLastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mLastY = mDownY;
				return true;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!mIsBeingDragged) {
					float dy = y - mDownY;
					if (Math.abs(dy) > mTouchSlop && isReadyForPull(dy)) {
						mIsBeingDragged = true;
						mLastY = y;
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else {
					int maxScrollY = Math.max(0, (getChildCount() - 1) * getHeight());
					int scrollY = (int) (getScrollY() + mLastY - y);
					scrollTo(0, Math.max(0, Math.min(maxScrollY, scrollY)));
					mLastY = y;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// A pull past a quarter of the height switches screens; a shorter one
					// springs back.
					int offset = getScrollY() - mCurrentScreen * getHeight();
					if (offset > getHeight() / 4) {
						snapToScreen(mCurrentScreen + 1);
					} else if (offset < -getHeight() / 4) {
						snapToScreen(mCurrentScreen - 1);
					} else {
						snapToScreen(mCurrentScreen);
					}
				}
				return true;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int dy = mCurrentScreen * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Tells an enclosing pull-to-refresh whether this view still scrolls: upward unless screen 0
	 * is shown at its start, downward unless the last screen is shown at its end.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		if (direction < 0) {
			return mCurrentScreen > 0 || mOnPullScreenListener != null
					&& !mOnPullScreenListener.isReadyForPullStart(mCurrentScreen);
		} else {
			return mCurrentScreen < getChildCount() - 1 || mOnPullScreenListener != null
					&& !mOnPullScreenListener.isReadyForPullEnd(mCurrentScreen);
		}
	}

	public interface OnPullScreenListener {
		boolean isReadyForPullStart(int screen);

		boolean isReadyForPullEnd(int screen);
	}
}
