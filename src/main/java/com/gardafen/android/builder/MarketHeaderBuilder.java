/*
 * Maps a market header JSON object onto a MarketHeader; the description is read from the desc key.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.MarketHeader;

import org.json.JSONObject;

public class MarketHeaderBuilder extends BaseBuilder<MarketHeader> {
	
	@Override
	protected MarketHeader onBuild(JSONObject json) {
		MarketHeader item = new MarketHeader();
		item.setImageUrl(json.optString("image_url"));
		item.setDescription(json.optString("desc"));
		return item;
	}
	
}
