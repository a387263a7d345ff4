/*
 * Holds a shop's profile: int id, level, score and item count, plus the name, subdomain, banner
 * and logo URLs, city and description. Level and items count have setters only, so code outside
 * this class can write them but not read them back. UserDetail carries one Shop beside a User.
 */
package com.gardafen.android.api;

public class Shop {

	private int mId;
	private int mLevel;
	private int mScore;
	private String mName;
	private String mSubdomain;
	private String mBannerUrl;
	private String mLogoUrl;
	private String mCity;
	private String mDescription;
	private int mItemsCount;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		mScore = score;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getSubdomain() {
		return mSubdomain;
	}

	public void setSubdomain(String subdomain) {
		mSubdomain = subdomain;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		mBannerUrl = bannerUrl;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setItemsCount(int itemsCount) {
		mItemsCount = itemsCount;
	}

}
