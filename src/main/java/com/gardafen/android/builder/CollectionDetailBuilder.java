/*
 * Assembles a CollectionDetail from one JSON object by passing each part to its own builder
 * through BuilderUnit.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.CollectionDetail;

import org.json.JSONObject;

public class CollectionDetailBuilder extends BaseBuilder<CollectionDetail> {
	
	@Override
	protected CollectionDetail onBuild(JSONObject json) {
		CollectionDetail item = new CollectionDetail();
		// The collection fields live at the top level of the same object, so it is passed as is.
		item.setCollection(BuilderUnit.build(CollectionBuilder.class, json));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		item.setPhotos(BuilderUnit.build(PhotosBuilder.class, json.optJSONObject("photos")));
		item.setShare(BuilderUnit.build(ShareBuilder.class, json.optJSONObject("share")));
		// Missing arrays give empty lists, while the missing nested objects above give null
		// fields.
		item.setTags(BuilderUnit.build(TagBuilder.class, json.optJSONArray("tags")));
		item.setComments(BuilderUnit.build(CommentBuilder.class, json.optJSONArray("comments")));
		item.setRelated(BuilderUnit.build(CollectionItemBuilder.class, json.optJSONArray("related")));
		return item;
	}
	
}
