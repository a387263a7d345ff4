/*
 * Assembles a GoodsDetail from one JSON object, reading the goods fields from the top level and
 * handing each nested object or array to its own builder.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.GoodsDetail;

import org.json.JSONObject;

public class GoodsDetailBuilder extends BaseBuilder<GoodsDetail> {
	
	@Override
	protected GoodsDetail onBuild(JSONObject json) {
		GoodsDetail item = new GoodsDetail();
		item.setGoods(BuilderUnit.build(GoodsBuilder.class, json));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		// Nested objects that are absent become null fields.
		item.setShop(BuilderUnit.build(ShopBuilder.class, json.optJSONObject("shop")));
		item.setPhotos(BuilderUnit.build(PhotosBuilder.class, json.optJSONObject("photos")));
		item.setShare(BuilderUnit.build(ShareBuilder.class, json.optJSONObject("share")));
		// Arrays that are absent become empty lists, never null.
		item.setChics(BuilderUnit.build(ChicBuilder.class, json.optJSONArray("chics")));
		item.setTags(BuilderUnit.build(TagBuilder.class, json.optJSONArray("tags")));
		item.setComments(BuilderUnit.build(CommentBuilder.class, json.optJSONArray("comments")));
		item.setRelated(BuilderUnit.build(GoodsItemBuilder.class, json.optJSONArray("related")));
		return item;
	}
	
}
