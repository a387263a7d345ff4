/*
 * Maps a delivery status JSON object onto a DeliveryStatus, with the express name, number and
 * status as strings.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.DeliveryStatus;

import org.json.JSONObject;

public class DeliveryStatusBuilder extends BaseBuilder<DeliveryStatus> {
	
	@Override
	protected DeliveryStatus onBuild(JSONObject json) {
		DeliveryStatus item = new DeliveryStatus();
		item.setExpressName(json.optString("express_name"));
		item.setExpressNo(json.optString("express_no"));
		item.setDeliveryStatus(json.optString("delivery_status"));
		// The tracking records come from the entries array; without that array the list is empty.
		item.setRecordList(BuilderUnit.build(RecordBuilder.class, json.optJSONArray("entries")));
		return item;
	}
	
}
