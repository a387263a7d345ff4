/*
 * Maps a cover JSON object onto a Cover; a missing scale becomes NaN, which optDouble returns by
 * default.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Cover;

import org.json.JSONObject;

public class CoverBuilder extends BaseBuilder<Cover> {
	
	@Override
	protected Cover onBuild(JSONObject json) {
		Cover item = new Cover();
		item.setImageUrl(json.optString("image_url"));
		item.setScale(json.optDouble("scale"));
		return item;
	}
	
}
