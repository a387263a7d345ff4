/*
 * Mutable record of one order: id, type, trade number, status, money amounts, item count,
 * lifecycle timestamps and a commented flag. All values pass through unchecked getter and setter
 * pairs.
 */
package com.gardafen.android.api;

public class Order {
	private int mId;
	private String mType;
	private String mTradeNo;
	/**
	 * The status comes as two separate Strings, a value and a key; setting one does not update the
	 * other.
	 */
	private String mStatusValue;
	private String mStatusKey;
	/**
	 * The amounts are Strings, so summing or comparing them needs parsing first; the total is not
	 * computed here from the delivery amount or the items.
	 */
	private String mTotalAmount;
	/**
	 * Set directly, not counted from any list of goods.
	 */
	private int mItemsCount;
	private String mDeliveryAmount;
	/**
	 * The five timestamps are independent Strings; nothing here keeps them in order, or requires
	 * an earlier one to be set before a later one.
	 */
	private String mCreatedAt;
	private String mPaidAt;
	private String mDeliveredAt;
	private String mFinishedAt;
	private String mClosedAt;
	private boolean mIsCommented;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public String getTradeNo() {
		return mTradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.mTradeNo = tradeNo;
	}
	public String getStatusValue() {
		return mStatusValue;
	}
	public void setStatusValue(String statusValue) {
		this.mStatusValue = statusValue;
	}
	public String getStatusKey() {
		return mStatusKey;
	}
	public void setStatusKey(String statusKey) {
		this.mStatusKey = statusKey;
	}
	public boolean isCommented() {
		return mIsCommented;
	}
	public void setCommented(boolean isCommented) {
		this.mIsCommented = isCommented;
	}
	public String getTotalAmount() {
		return mTotalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.mTotalAmount = totalAmount;
	}
	public int getItemsCount() {
		return mItemsCount;
	}
	public void setItemsCount(int itemsCount) {
		this.mItemsCount = itemsCount;
	}
	public String getDeliveryAmount() {
		return mDeliveryAmount;
	}
	public void setDeliveryAmount(String deliveryAmount) {
		this.mDeliveryAmount = deliveryAmount;
	}
	public String getCreatedAt() {
		return mCreatedAt;
	}
	public void setCreatedAt(String createdAt) {
		this.mCreatedAt = createdAt;
	}
	public String getPaidAt() {
		return mPaidAt;
	}
	public void setPaidAt(String paidAt) {
		this.mPaidAt = paidAt;
	}
	public String getDeliveredAt() {
		return mDeliveredAt;
	}
	public void setDeliveredAt(String deliveredAt) {
		this.mDeliveredAt = deliveredAt;
	}
	public String getFinishedAt() {
		return mFinishedAt;
	}
	public void setFinishedAt(String finishedAt) {
		this.mFinishedAt = finishedAt;
	}
	public String getClosedAt() {
		return mClosedAt;
	}
	public void setClosedAt(String closedAt) {
		this.mClosedAt = closedAt;
	}
}
