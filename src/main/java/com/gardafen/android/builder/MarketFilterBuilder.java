/*
 * Maps a market filter JSON object onto a MarketFilter: the key and value as strings, plus
 * catalogs as a list of strings.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.MarketFilter;

import org.json.JSONObject;

public class MarketFilterBuilder extends BaseBuilder<MarketFilter> {

	@Override
	protected MarketFilter onBuild(JSONObject json) {
		MarketFilter item = new MarketFilter();
		item.setKey(json.optString("key"));
		item.setValue(json.optString("value"));
		item.setCatalogs(BuilderUnit.buildString(json.optJSONArray("catalogs")));
		return item;
	}
	
}
