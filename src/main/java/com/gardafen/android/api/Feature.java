/*
 * Mutable record for one feature: id, title, cover, body text, creation time, three counts and a
 * favouriting flag, all read and written through unchecked getter and setter pairs.
 */
package com.gardafen.android.api;

public class Feature {
	private int mId;
	private String mTitle;
	/**
	 * Unlike the Cover objects used elsewhere, the cover here is a plain String.
	 */
	private String mCover;
	private String mBody;
	private int mTargetsCount;
	/**
	 * The creation time stays as the String it was set with; no date parsing happens here.
	 */
	private String mCreatedAt;
	private int mFansCount;
	private int mViewsCount;
	/**
	 * Changing this flag does not touch mFansCount; the two are updated separately.
	 */
	private boolean mIsFavouriting;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getCover() {
		return mCover;
	}
	public void setCover(String cover) {
		this.mCover = cover;
	}
	public String getBody() {
		return mBody;
	}
	public void setBody(String body) {
		this.mBody = body;
	}
	public int getTargetsCount() {
		return mTargetsCount;
	}
	public void setTargetsCount(int targetsCount) {
		this.mTargetsCount = targetsCount;
	}
	public String getCreatedAt() {
		return mCreatedAt;
	}
	public void setCreatedAt(String createdAt) {
		this.mCreatedAt = createdAt;
	}
	public int getFansCount() {
		return mFansCount;
	}
	public void setFansCount(int fansCount) {
		this.mFansCount = fansCount;
	}
	public int getViewsCount() {
		return mViewsCount;
	}
	public void setViewsCount(int viewsCount) {
		this.mViewsCount = viewsCount;
	}
	public boolean isFavouriting() {
		return mIsFavouriting;
	}
	public void setFavouriting(boolean isFavouriting) {
		this.mIsFavouriting = isFavouriting;
	}
}
