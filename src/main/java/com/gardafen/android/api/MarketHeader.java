/*
 * Plain holder of an image URL and a description string, each null until its setter is called.
 */
package com.gardafen.android.api;

public class MarketHeader {

	private String mImageUrl;
	private String mDescription;

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

}
