/*
 * Holds one refund's context: the order, the shop and a single OrderGoods item, each set and read
 * on its own with no checks.
 */
package com.gardafen.android.api;

public class OrderRefund {

	private Order mOrder;
	private Shop mShop;
	private OrderGoods mItem;

	public Order getOrder() {
		return mOrder;
	}

	public void setOrder(Order order) {
		mOrder = order;
	}

	public Shop getShop() {
		return mShop;
	}

	public void setShop(Shop shop) {
		mShop = shop;
	}

	public OrderGoods getItem() {
		return mItem;
	}

	public void setItem(OrderGoods item) {
		mItem = item;
	}

}
