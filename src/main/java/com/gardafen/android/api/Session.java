/*
 * Serializable profile of the signed-in user together with its authentication token. ConfigManager
 * stores it whole, as Java serialization bytes in Base64 text in SharedPreferences, and uses an
 * empty instance to mean no user. Id, email, mobile phone and gender have setters only here.
 */
package com.gardafen.android.api;

import java.io.Serializable;

public class Session implements Serializable {

	/**
	 * A stored session whose stream does not match this class fails in ConfigManager.readSession,
	 * which then returns an empty Session.
	 */
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mUid;
	private String mBio;
	private String mName;
	private String mEmail;
	private String mMobilePhone;
	private String mGender;
	private String mAvatar;
	private String mAuthenticationToken;

	public void setId(int id) {
		mId = id;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getBio() {
		return mBio;
	}

	public void setBio(String bio) {
		mBio = bio;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public String getAuthenticationToken() {
		return mAuthenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		mAuthenticationToken = authenticationToken;
	}

}
