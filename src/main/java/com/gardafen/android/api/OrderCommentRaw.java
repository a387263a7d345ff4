/*
 * Carries an order item id, a score, body text and a list of photo attributes, each through an
 * unchecked getter and setter pair.
 */
package com.gardafen.android.api;

import java.util.List;

public class OrderCommentRaw {
	private int mOrderItemId;
	/**
	 * The score is a plain int with no range enforced here, so 0 or negative values pass through.
	 */
	private int mScore;
	private String mBody;
	private List<PhotoAttribute> mPhotoAttributes;
	
	public int getOrderItemId() {
		return mOrderItemId;
	}
	public void setOrderItemId(int orderItemId) {
		this.mOrderItemId = orderItemId;
	}
	public int getScore() {
		return mScore;
	}
	public void setScore(int score) {
		this.mScore = score;
	}
	public String getBody() {
		return mBody;
	}
	public void setBody(String body) {
		this.mBody = body;
	}
	public List<PhotoAttribute> getPhotoAttributes() {
		return mPhotoAttributes;
	}
	public void setPhotoAttributes(List<PhotoAttribute> photoAttributes) {
		this.mPhotoAttributes = photoAttributes;
	}
	
}
