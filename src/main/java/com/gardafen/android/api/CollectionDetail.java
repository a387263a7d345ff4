/*
 * Aggregates the data for one collection: the Collection itself, a User, photos, share data, tags,
 * comments and a list of related CollectionItem entries. Each part is an independent reference
 * that starts null, so callers must check each getter before use. The list setters keep the
 * caller's list itself rather than a copy.
 */
package com.gardafen.android.api;

import java.util.List;

public class CollectionDetail {
	private Collection mCollection;
	private User mUser;
	private Photos mPhotos;
	private Share mShare;
	private List<Tag> mTags;
	private List<Comment> mComments;
	private List<CollectionItem> mRelated;
	
	public Collection getCollection() {
		return mCollection;
	}
	public void setCollection(Collection collection) {
		mCollection = collection;
	}
	public User getUser() {
		return mUser;
	}
	public void setUser(User user) {
		mUser = user;
	}
	public Photos getPhotos() {
		return mPhotos;
	}
	public void setPhotos(Photos photos) {
		mPhotos = photos;
	}
	public Share getShare() {
		return mShare;
	}
	public void setShare(Share share) {
		mShare = share;
	}
	public List<Tag> getTags() {
		return mTags;
	}
	public void setTags(List<Tag> tags) {
		mTags = tags;
	}
	public List<Comment> getComments() {
		return mComments;
	}
	public void setComments(List<Comment> comments) {
		mComments = comments;
	}
	public List<CollectionItem> getRelated() {
		return mRelated;
	}
	public void setRelated(List<CollectionItem> related) {
		mRelated = related;
	}
}
