package com.gardafen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width x aspect, where the aspect is the
 * image's height divided by its width. So the view has its size before the image loads. An
 * aspect of 0 or NaN (no scale known) leaves measuring to ImageView.
 */
public class AdjustImageView extends ImageView {

	private float mDesiredAspect;

	public AdjustImageView(Context context) {
		super(context);
	}

	public AdjustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDesiredAspect(float aspect) {
		mDesiredAspect = aspect;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// NaN > 0 is false, so a missing scale falls back as well.
		if (mDesiredAspect > 0
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int contentWidth = width - getPaddingLeft() - getPaddingRight();
			int height = Math.round(contentWidth * mDesiredAspect) + getPaddingTop()
					+ getPaddingBottom();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
