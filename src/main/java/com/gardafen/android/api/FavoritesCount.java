/*
 * Four independent int counters for items, collections, features and chics, each with its own
 * getter and setter. They start at 0, and nothing here sums them, keeps them non-negative or ties
 * them to actual lists.
 */
package com.gardafen.android.api;

public class FavoritesCount {
	private int mItemsCount;
	private int mCollectionsCount;
	private int mFeaturesCount;
	private int mChicsCount;
	
	public int getItemsCount() {
		return mItemsCount;
	}
	public void setItemsCount(int itemsCount) {
		this.mItemsCount = itemsCount;
	}
	public int getCollectionsCount() {
		return mCollectionsCount;
	}
	public void setCollectionsCount(int collectionsCount) {
		this.mCollectionsCount = collectionsCount;
	}
	public int getFeaturesCount() {
		return mFeaturesCount;
	}
	public void setFeaturesCount(int featuresCount) {
		this.mFeaturesCount = featuresCount;
	}
	public int getChicsCount() {
		return mChicsCount;
	}
	public void setChicsCount(int chicsCount) {
		this.mChicsCount = chicsCount;
	}
}
