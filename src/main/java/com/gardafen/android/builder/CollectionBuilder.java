/*
 * Maps one collection JSON object onto a Collection: counts as ints that default to 0, flags as
 * booleans that default to false, and the valuation range and create time kept as raw strings.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Collection;

import org.json.JSONObject;

public class CollectionBuilder extends BaseBuilder<Collection> {

	@Override
	protected Collection onBuild(JSONObject json) {
		Collection item = new Collection();
		item.setId(json.optInt("id"));
		item.setName(json.optString("name"));
		item.setFansCount(json.optInt("fans_count"));
		item.setCommentsCount(json.optInt("comments_count"));
		item.setIdentifiable(json.optBoolean("is_identifiable"));
		item.setValuationRange(json.optString("valuation_range"));
		item.setCreateTime(json.optString("create_time"));
		item.setDescription(json.optString("description"));
		item.setFavouriting(json.optBoolean("is_favouriting"));
		return item;
	}

}
