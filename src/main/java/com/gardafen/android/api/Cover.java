/*
 * Holds a cover image URL and a scale factor stored as a double; neither value is checked or
 * derived here.
 */
package com.gardafen.android.api;

public class Cover {
	private String mImageUrl;
	private double mScale;
	
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setScale(double scale) {
		mScale = scale;
	}
	
	public double getScale() {
		return mScale;
	}
}
