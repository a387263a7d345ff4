/*
 * Maps one comment JSON object onto a Comment, building its photos and its author from nested
 * objects.
 */
package com.gardafen.android.builder;

import com.gardafen.android.api.Comment;

import org.json.JSONObject;

public class CommentBuilder extends BaseBuilder<Comment> {
	
	@Override
	protected Comment onBuild(JSONObject json) {
		Comment item = new Comment();
		item.setId(json.optInt("id"));
		item.setScore(json.optInt("score"));
		item.setBody(json.optString("body"));
		item.setCreatedAt(json.optString("created_at"));
		item.setProperties(json.optString("properties"));
		// A missing photos or user object leaves that field null; properties stays an unparsed
		// string.
		item.setPhotos(BuilderUnit.build(PhotosBuilder.class, json.optJSONObject("photos")));
		item.setUser(BuilderUnit.build(UserBuilder.class, json.optJSONObject("user")));
		return item;
	}
	
}
