/*
 * Maps an identify status JSON object onto an IdentifyStatus: the item comes from a nested object
 * and the records come from the entries array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.IdentifyStatus;

import org.json.JSONObject;

public class IdentifyStatusBuilder extends BaseBuilder<IdentifyStatus> {
	
	@Override
	protected IdentifyStatus onBuild(JSONObject json) {
		IdentifyStatus item = new IdentifyStatus();
		item.setItem(BuilderUnit.build(OrderGoodsBuilder.class, json.optJSONObject("item")));
		item.setRecordList(BuilderUnit.build(RecordBuilder.class, json.optJSONArray("entries")));
		return item;
	}
	
}
