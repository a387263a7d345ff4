/*
 * Builds a FeatureItem from one JSON object, taking the feature fields from the top level.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.FeatureItem;

import org.json.JSONObject;

public class FeatureItemBuilder extends BaseBuilder<FeatureItem> {

	@Override
	protected FeatureItem onBuild(JSONObject json) {
		FeatureItem item = new FeatureItem();
		item.setFeature(BuilderUnit.build(FeatureBuilder.class, json));
		// The photos are plain strings, so the string list helper is used instead of a builder.
		item.setPhotos(BuilderUnit.buildString(json.optJSONArray("photos")));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		return item;
	}
	
}
