/*
 * Maps a favourites count JSON object onto a FavoritesCount, reading four counts for items,
 * collections, features and chics, each 0 when its key is absent.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.FavoritesCount;

import org.json.JSONObject;

public class FavoritesCountBuilder extends BaseBuilder<FavoritesCount> {
	
	@Override
	protected FavoritesCount onBuild(JSONObject json) {
		FavoritesCount item = new FavoritesCount();
		item.setItemsCount(json.optInt("items_count"));
		item.setCollectionsCount(json.optInt("collections_count"));
		item.setFeaturesCount(json.optInt("features_count"));
		item.setChicsCount(json.optInt("chics_count"));
		return item;
	}
	
}
