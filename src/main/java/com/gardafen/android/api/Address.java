/*
 * Mutable record of one shipping address, read and written only through unchecked getter and
 * setter pairs; until they are set, the id is 0, the default flag is false and the rest are null.
 */
package com.gardafen.android.api;

import java.io.Serializable;

public class Address implements Serializable {
	/**
	 * Kept at 1 so that serialized copies stay readable while the set of fields stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mRecipient; // 收件人
	private String mAddress; // 收货地址
	private String mPhone; // 收件人电话
	private String mPostcode; // 邮编
	private boolean mIsDefault; // 是否是默认地址
	/**
	 * Serializing an Address also writes this object, so RegionInfo must itself be Serializable
	 * whenever this field is non-null.
	 */
	private RegionInfo mRegionInfo; // 地区信息
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getRecipient() {
		return mRecipient;
	}
	public void setRecipient(String recipient) {
		this.mRecipient = recipient;
	}
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String address) {
		this.mAddress = address;
	}
	public String getPhone() {
		return mPhone;
	}
	public void setPhone(String phone) {
		this.mPhone = phone;
	}
	public String getPostcode() {
		return mPostcode;
	}
	public void setPostcode(String postcode) {
		this.mPostcode = postcode;
	}
	public boolean isDefault() {
		return mIsDefault;
	}
	public void setDefault(boolean isDefault) {
		this.mIsDefault = isDefault;
	}
	public RegionInfo getRegionInfo() {
		return mRegionInfo;
	}
	public void setRegionInfo(RegionInfo regionInfo) {
		this.mRegionInfo = regionInfo;
	}
}
