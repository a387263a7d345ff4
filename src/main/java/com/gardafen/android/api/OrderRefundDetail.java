/*
 * Pairs one refund with its list of records, the same Record type that IdentifyStatus uses. The
 * list is kept as given, not copied.
 */
package com.gardafen.android.api;

import java.util.List;

public class OrderRefundDetail {

	private OrderRefund mOrderRefund;
	private List<Record> mRecordList;

	public OrderRefund getOrderRefund() {
		return mOrderRefund;
	}

	public void setOrderRefund(OrderRefund orderRefund) {
		mOrderRefund = orderRefund;
	}

	public List<Record> getRecordList() {
		return mRecordList;
	}

	public void setRecordList(List<Record> recordList) {
		mRecordList = recordList;
	}

}
