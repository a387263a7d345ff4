/*
 * Builds two photo lists, large and gallery, from the arrays of the same names, with CoverBuilder
 * handling each element.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Photos;

import org.json.JSONObject;

public class PhotosBuilder extends BaseBuilder<Photos> {
	
	@Override
	protected Photos onBuild(JSONObject object) {
	Photos collectionPhotos = new Photos();
	
	// optJSONArray returns null if the key is absent or is not an array.
	collectionPhotos.setLarge(BuilderUnit.build(CoverBuilder.class,object.optJSONArray("large")));
	collectionPhotos.setGallery(BuilderUnit.build(CoverBuilder.class,object.optJSONArray("gallery")));
	return collectionPhotos;
	}

}
