/*
 * Assembles a FeatureDetail from one JSON object: the feature fields come from the top level, the
 * user, share and page from nested objects, and the goods from an array.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.FeatureDetail;

import org.json.JSONObject;

public class FeatureDetailBuilder extends BaseBuilder<FeatureDetail> {

	@Override
	protected FeatureDetail onBuild(JSONObject json) {
		FeatureDetail item = new FeatureDetail();
		item.setFeature(BuilderUnit.build(FeatureBuilder.class, json));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		item.setShare(BuilderUnit.build(ShareBuilder.class, json.optJSONObject("share")));
		item.setPage(BuilderUnit.build(PageBuilder.class, json.optJSONObject("page")));
		// These goods entries use the GoodsItem format that the market and goods detail lists also
		// use.
		item.setGoodsList(BuilderUnit.build(GoodsItemBuilder.class, json.optJSONArray("entries")));
		return item;
	}

}
