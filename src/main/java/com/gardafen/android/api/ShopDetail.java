/*
 * Gathers the data for one shop view: the shop, a user, share info, a Page and a list of
 * GoodsItem. Every field is null until set.
 */
package com.gardafen.android.api;

import java.util.List;

public class ShopDetail {

	private Shop mShop;
	private User mUser;
	private Share mShare;
	/**
	 * Paging state for mGoodsList; its hasMore() reports whether another page of goods exists.
	 */
	private Page mPage;
	private List<GoodsItem> mGoodsList;

	public Shop getShop() {
		return mShop;
	}

	public void setShop(Shop shop) {
		mShop = shop;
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
