/*
 * Mutable record of one goods line in an order: order item and item ids, name, image, price,
 * quantity, properties, refund data, an identify status and a cert URL. It is Serializable and its
 * instance fields are only Strings and ints, so it can be written out directly.
 */
package com.gardafen.android.api;

import java.io.Serializable;

public class OrderGoods implements Serializable {
	/**
	 * Kept at 1 so that serialized copies stay readable while the set of fields stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The two ids are kept separately; OrderCommentRaw carries a field with the same name,
	 * mOrderItemId, not mItemId.
	 */
	private int mOrderItemId;
	private int mItemId;
	private String mName;
	private String mImageUrl;
	/**
	 * The price is a String and the quantity an int; no line total is computed here.
	 */
	private String mPrice;
	private int mQuantity;
	private String mProperties;
	private String mRefundId;
	private String mRefundStatusValue;
	private String mIdentifyStatusValue;
	private String mCertUrl;
	
	public int getItemId() {
		return mItemId;
	}
	public void setItemId(int itemId) {
		this.mItemId = itemId;
	}
	public int getOrderItemId() {
		return mOrderItemId;
	}
	public void setOrderItemId(int orderItemId) {
		this.mOrderItemId = orderItemId;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getPrice() {
		return mPrice;
	}
	public void setPrice(String price) {
		this.mPrice = price;
	}
	public int getQuantity() {
		return mQuantity;
	}
	public void setQuantity(int quantity) {
		this.mQuantity = quantity;
	}
	public String getProperties() {
		return mProperties;
	}
	public void setProperties(String properties) {
		this.mProperties = properties;
	}
	public String getRefundId() {
		return mRefundId;
	}
	public void setRefundId(String refundId) {
		this.mRefundId = refundId;
	}
	public String getRefundStatusValue() {
		return mRefundStatusValue;
	}
	public void setRefundStatusValue(String refundStatusValue) {
		this.mRefundStatusValue = refundStatusValue;
	}
	public String getIdentifyStatusValue() {
		return mIdentifyStatusValue;
	}
	public void setIdentifyStatusValue(String identifyStatusValue) {
		this.mIdentifyStatusValue = identifyStatusValue;
	}
	public String getCertUrl() {
		return mCertUrl;
	}
	public void setCertUrl(String certUrl) {
		this.mCertUrl = certUrl;
	}
}
