/*
 * Groups a Feature with a User, share data, a Page and a list of GoodsItem entries. The Page and
 * the list are separate references, so nothing here keeps the page state in step with how many
 * goods the list holds.
 */
package com.gardafen.android.api;

import java.util.List;

public class FeatureDetail {
	private Feature mFeature;
	private User mUser;
	private Share mShare;
	private Page mPage;
	private List<GoodsItem> mGoodsList;
	
	public Feature getFeature() {
		return mFeature;
	}
	public void setFeature(Feature feature) {
		mFeature = feature;
	}
	public User getUser() {
		return mUser;
	}
	public void setUser(User user) {
		mUser = user;
	}
	public Share getShare() {
		return mShare;
	}
	public void setShare(Share share) {
		mShare = share;
	}
	public Page getPage() {
		return mPage;
	}
	public void setPage(Page page) {
		mPage = page;
	}
	public List<GoodsItem> getGoodsList() {
		return mGoodsList;
	}
	public void setGoodsList(List<GoodsItem> goodsList) {
		mGoodsList = goodsList;
	}
}
