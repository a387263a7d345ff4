/*
 * Builds a CollectionItem for a list entry: the collection fields come from the object itself, and
 * the cover and user come from nested objects that become null when absent.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.CollectionItem;

import org.json.JSONObject;

public class CollectionItemBuilder extends BaseBuilder<CollectionItem> {
	
	@Override
	protected CollectionItem onBuild(JSONObject json) {
		CollectionItem item = new CollectionItem();
		item.setCollection(BuilderUnit.build(CollectionBuilder.class, json));
		item.setCover(BuilderUnit.build(CoverBuilder.class, json.optJSONObject("cover")));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		return item;
	}
	
}
