/*
 * Assembles a MarketDetail from one JSON object; unlike the other detail builders, it reads
 * nothing from the top level itself, only from the nested header, share and page objects and the
 * entries array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.MarketDetail;

import org.json.JSONObject;

public class MarketDetailBuilder extends BaseBuilder<MarketDetail> {
	
	@Override
	protected MarketDetail onBuild(JSONObject json) {
		MarketDetail item = new MarketDetail();
		item.setHeader(BuilderUnit.build(MarketHeaderBuilder.class, json.optJSONObject("header")));
		item.setShare(BuilderUnit.build(ShareBuilder.class, json.optJSONObject("share")));
		item.setPage(BuilderUnit.build(PageBuilder.class, json.optJSONObject("page")));
		item.setGoodsList(BuilderUnit.build(GoodsItemBuilder.class, json.optJSONArray("entries")));
		return item;
	}
	
}
