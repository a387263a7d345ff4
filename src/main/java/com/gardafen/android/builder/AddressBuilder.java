/*
 * Turns one address JSON object into an Address; missing keys become 0, an empty string or false
 * rather than throwing.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Address;

import org.json.JSONObject;

public class AddressBuilder extends BaseBuilder<Address> {
	
	@Override
	protected Address onBuild(JSONObject json) {
		Address item = new Address();
		item.setId(json.optInt("id"));
		item.setRecipient(json.optString("recipient"));
		item.setAddress(json.optString("address"));
		item.setPhone(json.optString("phone"));
		item.setPostcode(json.optString("postcode"));
		item.setDefault(json.optBoolean("is_default"));
		// A missing or non-object region_info leaves the region info null, because the builder
		// returns null for null input.
		item.setRegionInfo(BuilderUnit.build(RegionInfoBuilder.class, json.optJSONObject("region_info")));
		return item;
	}
	
}
