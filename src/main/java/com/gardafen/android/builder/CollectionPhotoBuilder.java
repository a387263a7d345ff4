/*
 * Maps a photo JSON object onto a CollectionPhoto, keeping both the image URL and the price as
 * strings, each empty when absent.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.CollectionPhoto;

import org.json.JSONObject;

public class CollectionPhotoBuilder extends BaseBuilder<CollectionPhoto> {
	
	@Override
	protected CollectionPhoto onBuild(JSONObject json) {
		CollectionPhoto item = new CollectionPhoto();
		item.setImageUrl(json.optString("image_url"));
		item.setPrice(json.optString("price"));
		return item;
	}
	
}
