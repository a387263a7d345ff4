/*
 * Pairs an image URL with a price. The price is held as a string, so no arithmetic is done here.
 */
package com.gardafen.android.api;

public class CollectionPhoto {

	private String mImageUrl;
	private String mPrice;

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

}
