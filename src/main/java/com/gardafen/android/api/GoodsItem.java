/*
 * One goods entry as a list item: the goods, a cover image string, and its user and shop. Its
 * Goods is what ActivityHelper.startMarketDetailActivity takes.
 */
package com.gardafen.android.api;

public class GoodsItem {

	private Goods mGoods;
	private String mCover;
	private User mUser;
	private Shop mShop;

	public Goods getGoods() {
		return mGoods;
	}

	public void setGoods(Goods goods) {
		mGoods = goods;
	}

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public Shop getShop() {
		return mShop;
	}

	public void setShop(Shop shop) {
		mShop = shop;
	}

}
