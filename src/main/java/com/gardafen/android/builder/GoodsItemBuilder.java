/*
 * Builds a GoodsItem for lists from one JSON object, taking the goods fields from the top level.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.GoodsItem;

import org.json.JSONObject;

public class GoodsItemBuilder extends BaseBuilder<GoodsItem> {
	
	@Override
	protected GoodsItem onBuild(JSONObject json) {
		GoodsItem item = new GoodsItem();
		item.setGoods(BuilderUnit.build(GoodsBuilder.class, json));
		// The cover here is only a URL string, unlike the image and scale that CoverBuilder reads.
		item.setCover(json.optString("cover_url"));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		item.setShop(BuilderUnit.build(ShopBuilder.class, json.optJSONObject("shop")));
		return item;
	}
	
}
