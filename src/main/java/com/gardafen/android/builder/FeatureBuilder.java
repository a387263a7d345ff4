/*
 * Maps one feature JSON object onto a Feature; cover is read as a plain string rather than built
 * as a Cover, counts default to 0 and the favouriting flag defaults to false.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Feature;

import org.json.JSONObject;

public class FeatureBuilder extends BaseBuilder<Feature> {
	
	@Override
	protected Feature onBuild(JSONObject json) {
		Feature item = new Feature();
		item.setId(json.optInt("id"));
		item.setTitle(json.optString("title"));
		item.setCover(json.optString("cover"));
		item.setBody(json.optString("body"));
		item.setTargetsCount(json.optInt("targets_count"));
		item.setCreatedAt(json.optString("created_at"));
		item.setFansCount(json.optInt("fans_count"));
		item.setViewsCount(json.optInt("views_count"));
		item.setFavouriting(json.optBoolean("is_favouriting"));
		return item;
	}
	
}
