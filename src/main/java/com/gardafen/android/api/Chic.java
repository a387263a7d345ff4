/*
 * Plain holder for one entry's body text and the id, name and avatar of its user. The fields are
 * null or 0 until set, and no setter checks its value.
 */
package com.gardafen.android.api;

public class Chic {

	private int mId;
	private String mBody;
	private String mUserId;
	private String mUserName;
	private String mUserAvatar;

	public void setId(int id) {
		mId = id;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getUserAvatar() {
		return mUserAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		mUserAvatar = userAvatar;
	}

}
