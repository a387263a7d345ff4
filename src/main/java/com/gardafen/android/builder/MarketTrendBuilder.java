/*
 * Turns one market-trend JSON object into a MarketTrend whose payload is chosen by its "type"
 * string; each payload builder reads this same object, not a nested one.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.MarketTrend;

import org.json.JSONObject;

public class MarketTrendBuilder extends BaseBuilder<MarketTrend> {
	
	@Override
	protected MarketTrend onBuild(JSONObject object) {
	MarketTrend marketTrend = new MarketTrend();

		marketTrend.setType(object.optString("type"));
		// Matching is case-sensitive, and a missing "type" gives an empty string, so no branch
		// runs and only the type is set.
		if ("item".equals(marketTrend.getType())) {
			marketTrend.setGoods(BuilderUnit.build(GoodsItemBuilder.class, object));
		}else if ("feature".equals(marketTrend.getType())) {
			marketTrend.setFeature(BuilderUnit.build(FeatureItemBuilder.class, object));
		}else if ("chic".equals(marketTrend.getType())) {
			marketTrend.setChic(BuilderUnit.build(ChicItemBuilder.class, object));
		}
		return marketTrend;
		}

}
