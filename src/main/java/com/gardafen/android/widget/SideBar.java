/*
 * Draws a vertical column of strings centred in the view and tells a listener which string lies
 * under the finger while it is pressed or dragged. onDraw and dispatchTouchEvent derive the same
 * row height and top offset from the view height, so a touched row maps to the string drawn there.
 * setLetters swaps the list and requests a redraw.
 */
package com.gardafen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardafen.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

	/**
	 * Rows are always height/27 tall whatever the list size, so a short list keeps its spacing and
	 * is centred rather than stretched.
	 */
	private static int MAX_COUNT = 27;
	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
	
	private List<String> mLetters = new ArrayList<String>();
	private Paint mPaint = new Paint();
	
	public SideBar(Context context) {
		this(context, null);
	}
	
	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mPaint.setColor(Color.GRAY);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(AppUtils.sp2px(context, 14));
	}
	
	public void setLetters(List<String> letters) {
		mLetters = letters;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int singleHeight = height / MAX_COUNT;
		// Worked case: height 540 gives rows of 20 px, and 10 letters start at (540 - 200) / 2 =
		// 170.
		int firstPos = (height - mLetters.size() * singleHeight) / 2;
		
		for (int i = 0; i < mLetters.size(); i++) {
			float x = width / 2 - mPaint.measureText(mLetters.get(i)) / 2;
			float y = (i + 1) * singleHeight + firstPos;
			canvas.drawText(mLetters.get(i), x, y, mPaint);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		int y = (int)event.getY();
		int singleHeight = getHeight() / MAX_COUNT;
		int firstPos = (getHeight() - mLetters.size() * singleHeight) / 2;
		// Clamping to [0, rows*height-1] makes touches above or below the column pick the first or
		// last entry.
		final int pos = Math.max(Math.min(y - firstPos, mLetters.size() * singleHeight - 1), 0); 
		// With the numbers above, y = 215 gives pos 45 and index 45 / 20 = 2.
		final int index = pos / Math.max(singleHeight, 1);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dispatchTouchingLetterChanged(index);
			break;
		case MotionEvent.ACTION_MOVE:
			dispatchTouchingLetterChanged(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		
		// Consuming every event keeps the move events of the gesture coming to this view.
		return true;
	}
	
	private void dispatchTouchingLetterChanged(int index) {
		if (null != mOnTouchingLetterChangedListener) {
			if (index >= 0 && index < mLetters.size()) {
				mOnTouchingLetterChangedListener.onTouchingLetterChanged(mLetters.get(index));
			}
		}
	}
	
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.mOnTouchingLetterChangedListener = listener;
	}
	
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
