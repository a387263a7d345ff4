/*
 * Reads a tag's name and its "is_wiki" flag, which is false when the key is missing.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Tag;

import org.json.JSONObject;

public class TagBuilder extends BaseBuilder<Tag> {
	
	@Override
	protected Tag onBuild(JSONObject object) {

		Tag tag=new Tag();

		tag.setName(object.optString("name"));
		tag.setWiki(object.optBoolean("is_wiki"));

		return tag;
	}
}
