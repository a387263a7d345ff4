/*
 * Pairs one ordered goods item with its list of records, the same Record type that
 * OrderRefundDetail uses.
 */
package com.gardafen.android.api;

import java.util.List;

public class IdentifyStatus {

	private OrderGoods mItem;
	private List<Record> mRecordList;

	public OrderGoods getItem() {
		return mItem;
	}

	public void setItem(OrderGoods item) {
		mItem = item;
	}

	public List<Record> getRecordList() {
		return mRecordList;
	}

	public void setRecordList(List<Record> recordList) {
		mRecordList = recordList;
	}

}
