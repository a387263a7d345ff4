/*
 * ImageView that replaces each bitmap drawable set through setImageDrawable with a rounded copy
 * made by ImageUtils.toRoundCorner. The corner size is mRadius times the bitmap's shorter side,
 * with mRadius read from the radius attribute and defaulting to 0.5. Non-bitmap drawables and a
 * radius of 0 or less pass through unchanged.
 */
package com.gardafen.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.util.ImageUtils;

public class RoundImageView extends ImageView {
	
	private float mRadius;

	/**
	 * mRadius stays 0 with this constructor, so images pass through unrounded until
	 * setCornerRadius is called.
	 */
	public 	RoundImageView(Context context) {
		super(context);
	}
	
	public RoundImageView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}
	
	public RoundImageView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.RoundImageView, defStyle, 0);
		setCornerRadius(typedArray.getFloat(R.styleable.RoundImageView_radius, 0.5f));
		typedArray.recycle();
	}
	
	public float getCornerRadius() {
		return mRadius;
	}
	
	public void setCornerRadius(float radius) {
		mRadius = radius;
		
		// Re-setting the current drawable makes the new radius take effect right away.
		Drawable drawable = getDrawable();
		setImageDrawable(drawable);
	}
	
	private Drawable buildRoundDrawable(Drawable drawable) {
		if (mRadius <= 0 || drawable == null) {
			return drawable;
		}
		
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap == null) {
			return drawable;
		}
		
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// a radius of 0.5 means a circle, so the bitmap is squared first
		if (mRadius == 0.5f && bitmap.getWidth() != bitmap.getHeight()) {
			bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
		}
		
		// Turns the fraction into pixels: a 200x100 bitmap with radius 0.25 gets 25; with 0.5 it
		// is first scaled, not cropped, to 100x100 and gets 50.
		size = (int) (size * mRadius);
		bitmap = ImageUtils.toRoundCorner(bitmap, size);
		return new BitmapDrawable(getResources(), bitmap); 
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		drawable = buildRoundDrawable(drawable);
		super.setImageDrawable(drawable);
	}
}
