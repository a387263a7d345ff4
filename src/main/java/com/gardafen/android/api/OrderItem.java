/*
 * Groups an Order with a Shop and a list of OrderGoods; OrderDetail has the same three parts plus
 * a buyer.
 */
package com.gardafen.android.api;

import java.util.List;

public class OrderItem {
	private Order mOrder;
	private Shop mShop;
	private List<OrderGoods> mItems;
	
	public Order getOrder() {
		return mOrder;
	}
	public void setOrder(Order order) {
		this.mOrder = order;
	}
	public Shop getShop() {
		return mShop;
	}
	public void setShop(Shop shop) {
		this.mShop = shop;
	}
	public List<OrderGoods> getItems() {
		return mItems;
	}
	public void setItems(List<OrderGoods> items) {
		this.mItems = items;
	}
}
