/*
 * Holds one order-info string for Alipay payment, with no validation.
 */
package com.gardafen.android.api;

public class PayAlipay {

	private String mOrderInfo;

	public String getOrderInfo() {
		return mOrderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		mOrderInfo = orderInfo;
	}

}
