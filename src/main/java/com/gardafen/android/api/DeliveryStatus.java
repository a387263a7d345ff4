/*
 * Holds an express name and number, a delivery status string and a list of Record entries. The
 * status is free text, not an enum, and the list is stored and returned by reference, so changes
 * made on either side are shared.
 */
package com.gardafen.android.api;

import java.util.List;

public class DeliveryStatus {
	private String mExpressName;
	private String mExpressNo;
	private String mDeliveryStatus;
	private List<Record> mRecordList;
	
	public String getExpressName() {
		return mExpressName;
	}
	public void setExpressName(String expressName) {
		mExpressName = expressName;
	}
	public String getExpressNo() {
		return mExpressNo;
	}
	public void setExpressNo(String expressNo) {
		mExpressNo = expressNo;
	}
	public String getDeliveryStatus() {
		return mDeliveryStatus;
	}
	public void setDeliveryStatus(String deliveryStatus) {
		mDeliveryStatus = deliveryStatus;
	}
	public List<Record> getRecordList() {
		return mRecordList;
	}
	public void setRecordList(List<Record> recordList) {
		this.mRecordList = recordList;
	}
}
