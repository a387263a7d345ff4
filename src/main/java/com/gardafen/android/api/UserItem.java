/*
 * Pairs a User with a list of CollectionPhoto; the list stays null until it is set.
 */
package com.gardafen.android.api;

import java.util.List;

public class UserItem {

	private User mUser;
	private List<CollectionPhoto> mCollections;

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	public List<CollectionPhoto> getCollections() {
		return mCollections;
	}

	public void setCollections(List<CollectionPhoto> collections) {
		mCollections = collections;
	}

}
