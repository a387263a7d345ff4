/*
 * Holds one user's profile: an int id and a String uid, a name, an avatar and a bio, four role
 * flags, ten counters and a follow state. Every member is a plain getter or setter. Nothing
 * derives one field from another, so a counter changes only when a caller sets it.
 */
package com.gardafen.android.api;

public class User {

	/**
	 * Two separate identifiers are kept: this int and the String mUid. Neither is derived from the
	 * other.
	 */
	private int mId;
	private String mUid;
	private String mName;
	private String mAvatar;
	private String mBio;
	/**
	 * The role flags are independent booleans. Any combination can be true at once, and none is
	 * checked against the others.
	 */
	private boolean mIsShopOwner;
	private boolean mIsMerchant;
	private boolean mIsBuyer;
	/**
	 * Stored like the other flags and never computed here.
	 */
	private boolean mIsSelf;
	/**
	 * Counters default to 0 and are never incremented here. For example, following a user changes
	 * mFollowersCount only if setFollowersCount is called.
	 */
	private int mCollectionsCount;
	private int mItemsCount;
	private int mFollowersCount;
	private int mFollowingsCount;
	private int mChicsCount;
	private int mFeaturesCount;
	private int mFavoritesCount;
	private int mOrdersCount;
	private int mCartItemsCount;
	/**
	 * An int code with no range check; this class defines none of its values.
	 */
	private int mFollowState;

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getUid() {
		return mUid;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setBio(String bio) {
		mBio = bio;
	}

	public String getBio() {
		return mBio;
	}

	public void setShopOwner(boolean isShopOwner) {
		mIsShopOwner = isShopOwner;
	}

	public boolean isShopOwner() {
		return mIsShopOwner;
	}

	public void setMerchant(boolean isMerchant) {
		mIsMerchant = isMerchant;
	}

	public boolean isMerchant() {
		return mIsMerchant;
	}

	public void setBuyer(boolean isBuyer) {
		mIsBuyer = isBuyer;
	}

	public boolean isBuyer() {
		return mIsBuyer;
	}

	public void setSelf(boolean isSelf) {
		mIsSelf = isSelf;
	}

	public boolean isSelf() {
		return mIsSelf;
	}

	public void setCollectionsCount(int collectionsCount) {
		mCollectionsCount = collectionsCount;
	}

	public int getCollectionsCount() {
		return mCollectionsCount;
	}

	public void setItemsCount(int itemsCount) {
		mItemsCount = itemsCount;
	}

	public int getItemsCount() {
		return mItemsCount;
	}

	public void setFollowersCount(int followersCount) {
		mFollowersCount = followersCount;
	}

	public int getFollowersCount() {
		return mFollowersCount;
	}

	public void setFollowingsCount(int followingsCount) {
		mFollowingsCount = followingsCount;
	}

	public int getFollowingsCount() {
		return mFollowingsCount;
	}

	public void setChicsCount(int chicsCount) {
		mChicsCount = chicsCount;
	}

	public int getChicsCount() {
		return mChicsCount;
	}

	public void setFeaturesCount(int featuresCount) {
		mFeaturesCount = featuresCount;
	}

	public int getFeaturesCount() {
		return mFeaturesCount;
	}

	public void setOrdersCount(int ordersCount) {
		mOrdersCount = ordersCount;
	}

	public int getOrdersCount() {
		return mOrdersCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		mFavoritesCount = favoritesCount;
	}

	public int getFavoritesCount() {
		return mFavoritesCount;
	}

	public void setCartItemsCount(int cartItemsCount) {
		mCartItemsCount = cartItemsCount;
	}

	public int getCartItemsCount() {
		return mCartItemsCount;
	}

	public void setFollowState(int followState) {
		mFollowState = followState;
	}

	public int getFollowState() {
		return mFollowState;
	}

}
