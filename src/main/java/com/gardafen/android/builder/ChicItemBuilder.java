/*
 * Pairs a Chic with its goods, both taken from one JSON object.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.ChicItem;

import org.json.JSONObject;

public class ChicItemBuilder extends BaseBuilder<ChicItem> {

	@Override
	protected ChicItem onBuild(JSONObject json) {
		ChicItem item = new ChicItem();
		// The chic fields sit at the top level, so the same object is passed on unchanged; the
		// goods come from the nested item object.
		item.setChic(BuilderUnit.build(ChicBuilder.class, json));
		item.setGoods(BuilderUnit.build(GoodsItemBuilder.class, json.optJSONObject("item")));
		return item;
	}

}
