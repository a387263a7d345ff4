/*
 * Groups an Order with a Shop, a list of OrderGoods and an OrderBuyer, which is the same as
 * OrderItem plus the buyer. The list is stored by reference and may be null until it is set.
 */
package com.gardafen.android.api;

import java.util.List;

public class OrderDetail {
	private Order mOrder;
	private Shop mShop;
	private List<OrderGoods> mItems;
	private OrderBuyer mBuyer;
	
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
	public OrderBuyer getBuyer() {
		return mBuyer;
	}
	public void setBuyer(OrderBuyer buyer) {
		this.mBuyer = buyer;
	}
}
