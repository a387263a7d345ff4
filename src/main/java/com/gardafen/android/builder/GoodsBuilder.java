/*
 * Maps one goods JSON object onto a Goods: prices and URLs stay strings, the average score is a
 * double, counts and item type are ints, and two flags are booleans.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Goods;

import org.json.JSONObject;

public class GoodsBuilder extends BaseBuilder<Goods> {

	@Override
	protected Goods onBuild(JSONObject json) {
		Goods item = new Goods();
		item.setId(json.optInt("id"));
		item.setName(json.optString("name"));
		item.setDetailUrl(json.optString("detail_url"));
		item.setFixedPrice(json.optString("fixed_price"));
		item.setDescription(json.optString("description"));
		item.setItemUrl(json.optString("item_url"));
		// optDouble gives NaN, not 0, when avg_score is missing.
		item.setAvgScore(json.optDouble("avg_score"));
		item.setTotalStock(json.optInt("total_stock"));
		item.setItemType(json.optInt("item_type"));
		item.setCommentsCount(json.optInt("comments_count"));
		item.setFavouriting(json.optBoolean("is_favouriting"));
		item.setSoldOut(json.optBoolean("is_sold_out"));
		return item;
	}

}
