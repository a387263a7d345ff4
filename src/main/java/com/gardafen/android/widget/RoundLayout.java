/*
 * Clips a LinearLayout and everything it draws to a rounded rectangle with 5 dp corners.
 * onSizeChanged rebuilds the clip path to match the new size, and draw applies it before any
 * drawing of the layout or its children.
 */
package com.gardafen.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gardafen.android.util.AppUtils;

public class RoundLayout extends LinearLayout {
	private Path mPath = new Path();
	private RectF mRect = new RectF();
	private float mRadius;
	
	public RoundLayout(Context context) {
		this(context, null);
	}
	
	public RoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = AppUtils.dip2px(context, 5f);
	}

	private void initClipPath(int width, int height) {
		mPath.reset();
		mRect.set(0, 0, width, height);
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initClipPath(w, h);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Saving and restoring keeps the clip from affecting whatever draws on the same canvas
		// after this view.
		int saveCount = canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
