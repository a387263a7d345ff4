/*
 * Plain holder for one comment: id, score, body, creation time, properties, photos and author.
 * CommentAdapter reads the author, body and creation time from it.
 */
package com.gardafen.android.api;

public class Comment {

	private int mId;
	private int mScore;
	private String mBody;
	private String mCreatedAt;
	private String mProperties;
	private Photos mPhotos;
	/**
	 * CommentAdapter reads the uid, avatar and name from this without a null check, so a comment
	 * shown there needs a user set.
	 */
	private User mUser;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		mScore = score;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(String createdAt) {
		mCreatedAt = createdAt;
	}

	public void setProperties(String properties) {
		mProperties = properties;
	}

	public Photos getPhotos() {
		return mPhotos;
	}

	public void setPhotos(Photos photos) {
		mPhotos = photos;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

}
