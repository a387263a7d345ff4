/*
 * Holds an order's recipient, phone and address as plain strings. No format checks are made, so
 * any text that is set is returned unchanged.
 */
package com.gardafen.android.api;

public class OrderBuyer {

	private String mRecepient;
	private String mPhone;
	private String mAddress;

	public String getRecepient() {
		return mRecepient;
	}

	public void setRecepient(String recepient) {
		mRecepient = recepient;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

}
