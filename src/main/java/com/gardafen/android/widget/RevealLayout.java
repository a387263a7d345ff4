/*
 * LinearLayout that draws a translucent circle over its children, growing from the touch point. A
 * touch down starts RevealAnimator toward half the colour's alpha and a radius reaching the
 * farthest corner; up or cancel calls stop, which fades the circle out while its radius keeps
 * growing. dispatchDraw advances the animator on each frame and calls postInvalidate while it
 * runs, and it draws the circle while pressed or until the fade ends. Touch events are always
 * passed on to the children as well.
 */
package com.gardafen.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.gardafen.android.R;

public class RevealLayout extends LinearLayout {

	private int mColorOpaque;
	private int mColorAlpha;
	
	private float mCenterX;
	private float mCenterY;
	private boolean mIsPressed=false;
	
	private Paint mPaint;
	private RevealAnimator mRevealAnimator;
	
	public RevealLayout(Context context) {
		super(context);
		initRevealLayout(context);
	}

	public RevealLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRevealLayout(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RevealLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRevealLayout(context);
	}
	
	private void initRevealLayout(Context context) {
		setWillNotDraw(false);
		
		int color = getResources().getColor(R.color.black);
		// mColorOpaque forces full alpha on the paint colour, while mColorAlpha is the peak alpha:
		// for opaque black, 255 / 2 = 127.
		mColorOpaque = 0xFF000000 | color;
		mColorAlpha = Color.alpha(color) / 2;
		
		mRevealAnimator = new RevealAnimator();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(mColorOpaque);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawing after the children puts the circle on top of them.
		super.dispatchDraw(canvas);
		
		// compute returns true on every running frame, including the last, so a redraw is always
		// requested until the animator reports it is finished.
		if (mRevealAnimator.compute()) {
			postInvalidate();
		}
		
		if (mIsPressed || !mRevealAnimator.isFinished()) {
			mPaint.setAlpha(mRevealAnimator.getAlpha());
			canvas.drawCircle(mCenterX, mCenterY, mRevealAnimator.getRadius(), mPaint);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mIsPressed = true;
			
			mCenterX = event.getX();
			mCenterY = event.getY();
			
			// Uses the distance to the farthest corner so the circle covers the whole view: a
			// 100x50 view touched at (20, 10) gives dx 80, dy 40 and radius sqrt(8000) = 89.
			int dx = (int) Math.max(mCenterX, getWidth() - mCenterX);
			int dy = (int) Math.max(mCenterY, getHeight() - mCenterY);
			int finalRadius = (int) Math.sqrt(dx * dx + dy * dy);
			
			mRevealAnimator.start(mColorAlpha, finalRadius);
			postInvalidate();
		} else if(action == MotionEvent.ACTION_UP) {
			mIsPressed = false;
			mRevealAnimator.stop();
			postInvalidate();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mIsPressed = false;
			mRevealAnimator.stop();
			postInvalidate();
		}
		
		// The effect never consumes touches; children and click handling still receive every
		// event.
		return super.dispatchTouchEvent(event);
	}

	private class RevealAnimator {
		
		private int mStartAlpha;
		private int mFinalAlpha;
		private int mCurrentAlpha;
		
		private int mStartRadius;
		private int mFinalRadius;
		private int mCurrentRadius;
		
		private int mDuration;
		private long mStartTime;
		private boolean mFinished;
		
		public RevealAnimator() {
		}
		
		public boolean isFinished() {
			return mFinished;
		}
		
		public int getAlpha() {
			return mCurrentAlpha;
		}
		
		public int getRadius() {
			return mCurrentRadius;
		}
		
		/**
		 * Interpolates alpha and radius linearly over mDuration. Example: 200 ms into a 400 ms
		 * start toward alpha 127 and radius 89 gives progress 0.5, alpha 64 and radius 45 after
		 * rounding. Once the time is up it snaps to the final values and marks itself finished.
		 */
		public boolean compute() {
			if (mFinished) {
				return false;
			}
			
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			long timePassed = currentTime - mStartTime;
			
			if (timePassed < mDuration) {
				float progress = (1.0f * timePassed) / mDuration;
				mCurrentAlpha = mStartAlpha + Math.round((mFinalAlpha - mStartAlpha) * progress);
				mCurrentRadius = mStartRadius + Math.round((mFinalRadius - mStartRadius) * progress);
			} else {
				mCurrentAlpha = mFinalAlpha;
				mCurrentRadius = mFinalRadius;
				mFinished = true;
			}
			
			return true;
		}
		
		/**
		 * Every press restarts from zero alpha and radius and runs for 400 ms.
		 */
		public void start(int finalAlpha, int finalRadius) {
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			
			mStartAlpha = 0;
			mStartRadius = 0;
			
			mFinalAlpha = finalAlpha;
			mFinalRadius = finalRadius;
			
			mFinished = false;
			mDuration = 400;
		}
		
		/**
		 * Fades from the current alpha back to the start alpha, which is 0 after start, over 200
		 * ms while the radius keeps growing from its current value toward the final radius.
		 * mFinalAlpha must take mStartAlpha before that field is overwritten.
		 */
		public void stop() {
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			
			mFinalAlpha = mStartAlpha;		
			mStartAlpha = mCurrentAlpha;
			mStartRadius = mCurrentRadius;
			
			mFinished = false;
			mDuration = 200;
		}
	}
}
