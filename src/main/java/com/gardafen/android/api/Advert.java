/*
 * Plain mutable holder for one advert's target id, target type and image string; each setter
 * stores its argument as given, null included.
 */
package com.gardafen.android.api;

public class Advert {
	private String mTargetId;
	private String mTargetType;
	private String mImage;
	
	public String getTargetId() {
		return mTargetId;
	}
	public void setTargetId(String targetId) {
		mTargetId = targetId;
	}
	public String getTargetType() {
		return mTargetType;
	}
	public void setTargetType(String targetType) {
		mTargetType = targetType;
	}
	public String getImage() {
		return mImage;
	}
	public void setImage(String image) {
		mImage = image;
	}
}
