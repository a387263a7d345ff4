/*
 * Maps a JSON object onto a CollectionRaw, keeping tag_list as a single string and building
 * photos_attributes element by element.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.CollectionRaw;

import org.json.JSONObject;

public class CollectionRawBuilder extends BaseBuilder<CollectionRaw> {
	
	@Override
	protected CollectionRaw onBuild(JSONObject json) {
		CollectionRaw item = new CollectionRaw();
		item.setId(json.optInt("id"));
		item.setName(json.optString("name"));
		item.setTagList(json.optString("tag_list"));
		item.setIdentifiable(json.optBoolean("is_identifiable"));
		// An absent array yields an empty list rather than null.
		item.setPhotoAttributes(BuilderUnit.build(PhotoAttributeBuilder.class, json.optJSONArray("photos_attributes")));
		return item;
	}
	
}
