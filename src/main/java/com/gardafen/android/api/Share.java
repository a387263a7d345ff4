/*
 * Holds four strings for sharing: an image, a title, a description and a URL, each with a getter
 * and setter.
 */
package com.gardafen.android.api;

public class Share {

	private String mImage;
	private String mTitle;
	private String mDesc;
	private String mUrl;

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

}
