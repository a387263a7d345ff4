/*
 * Groups a User with its Shop, Share and OrderCounts. Each is kept by reference and returned as
 * is, and each stays null until its setter runs.
 */
package com.gardafen.android.api;

public class UserDetail {

	private User mUser;
	private Shop mShop;
	private Share mShare;
	private OrderCounts mOrderCounts;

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

	public Share getShare() {
		return mShare;
	}

	public void setShare(Share share) {
		mShare = share;
	}

	public OrderCounts getOrderCounts() {
		return mOrderCounts;
	}

	public void setOrderCounts(OrderCounts orderCounts) {
		mOrderCounts = orderCounts;
	}

}
