/*
 * Maps a hot tags JSON object onto a HotTags: a title, plus the entries array read as a list of
 * strings.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.HotTags;

import org.json.JSONObject;

public class HotTagsBuilder extends BaseBuilder<HotTags> {

	@Override
	protected HotTags onBuild(JSONObject json) {
		HotTags item = new HotTags();
		item.setTitle(json.optString("title"));
		item.setTags(BuilderUnit.buildString(json.optJSONArray("entries")));
		return item;
	}
	
}
