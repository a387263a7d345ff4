/*
 * Maps one chic JSON object onto a Chic; the user id is read as a string, unlike the integer id,
 * and absent keys give 0 or empty text.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Chic;

import org.json.JSONObject;

public class ChicBuilder extends BaseBuilder<Chic> {

	@Override
	protected Chic onBuild(JSONObject json) {
		Chic item = new Chic();
		item.setId(json.optInt("id"));
		item.setBody(json.optString("body"));
		item.setUserId(json.optString("user_id"));
		item.setUserName(json.optString("user_name"));
		item.setUserAvatar(json.optString("user_avatar"));
		return item;
	}
	
}
