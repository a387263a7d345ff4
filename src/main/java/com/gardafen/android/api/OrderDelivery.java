/*
 * Pairs a shop id with a delivery amount; the amount here is a double, whereas Order keeps its
 * delivery amount as a String.
 */
package com.gardafen.android.api;

public class OrderDelivery {
	private String mShopId;
	private double mDeliveryAmount;
	
	public String getShopId() {
		return mShopId;
	}
	public void setShopId(String shopId) {
		this.mShopId = shopId;
	}
	public double getDeliveryAmount() {
		return mDeliveryAmount;
	}
	public void setDeliveryAmount(double deliveryAmount) {
		this.mDeliveryAmount = deliveryAmount;
	}
}
