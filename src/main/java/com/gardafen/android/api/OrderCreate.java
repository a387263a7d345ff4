/*
 * Holds an order number and a total amount, both as Strings, so the amount needs parsing before
 * any arithmetic.
 */
package com.gardafen.android.api;

public class OrderCreate {
	private String mOrderNo;
	private String mTotalAmount;
	
	public String getOrderNo() {
		return mOrderNo;
	}
	public void setOrderNo(String orderNo) {
		this.mOrderNo = orderNo;
	}
	public String getTotalAmount() {
		return mTotalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.mTotalAmount = totalAmount;
	}
}
