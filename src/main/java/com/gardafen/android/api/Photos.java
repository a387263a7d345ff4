/*
 * Groups two lists of Cover images, large and gallery. Either list stays null until its setter
 * runs.
 */
package com.gardafen.android.api;

import java.util.List;

public class Photos {

	private List<Cover> mLarge;
	private List<Cover> mGallery;

	public List<Cover> getLarge() {
		return mLarge;
	}

	public void setLarge(List<Cover> large) {
		mLarge = large;
	}

	public List<Cover> getGallery() {
		return mGallery;
	}

	public void setGallery(List<Cover> gallery) {
		mGallery = gallery;
	}

}
