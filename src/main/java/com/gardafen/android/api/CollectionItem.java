/*
 * Bundles a Collection with a Cover and a User, and is the element type of CollectionDetail's
 * related list; each getter returns whatever its setter stored, or null.
 */
package com.gardafen.android.api;

public class CollectionItem {
	private Collection mCollection;
	private Cover mCover;
	private User mUser;
	
	public void setCollection(Collection collection) {
		mCollection = collection;
	}
	
	public Collection getCollection() {
		return mCollection;
	}
	
	public void setCover(Cover cover) {
		mCover = cover;
	}
	
	public Cover getCover() {
		return mCover;
	}
	
	public void setUser(User user) {
		mUser = user;
	}
	
	public User getUser() {
		return mUser;
	}
}
