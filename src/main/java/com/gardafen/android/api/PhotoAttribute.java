/*
 * Plain holder of a photo's id, width and height as ints, plus two strings, data and destroy.
 * Every getter returns what its setter last stored, or 0 or null before that.
 */
package com.gardafen.android.api;

public class PhotoAttribute {

	private int mId;
	private int mWidth;
	private int mHeight;
	private String mData;
	private String mDestroy;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public String getDestroy() {
		return mDestroy;
	}

	public void setDestroy(String destroy) {
		mDestroy = destroy;
	}

}
