/*
 * Holds a user's profile fields, bio, name, email, mobile phone, gender and avatar, together with
 * a RegionInfo for province, city and district. Unlike Session it is not Serializable and holds no
 * uid or token, and its id can be set but not read.
 */
package com.gardafen.android.api;

public class UserRaw {

	private int mId;
	private String mBio;
	private String mName;
	private String mEmail;
	private String mMobilePhone;
	private String mGender;
	private String mAvatar;
	/**
	 * Kept by reference, so later changes to the RegionInfo passed to setRegionInfo show through
	 * getRegionInfo.
	 */
	private RegionInfo mRegionInfo;

	public void setId(int id) {
		mId = id;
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

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	public String getGender() {
		return mGender;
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

	public RegionInfo getRegionInfo() {
		return mRegionInfo;
	}

	public void setRegionInfo(RegionInfo regionInfo) {
		mRegionInfo = regionInfo;
	}

}
