/*
 * Pairs a Feature with a User and a list of photo strings; unlike CollectionDetail, which uses a
 * Photos object, the photos here are bare Strings.
 */
package com.gardafen.android.api;

import java.util.List;

public class FeatureItem {
	private Feature mFeature;
	private List<String> mPhotos;
	private User mUser;
	
	public Feature getFeature() {
		return mFeature;
	}
	public void setFeature(Feature feature) {
		this.mFeature = feature;
	}
	public List<String> getPhotos() {
		return mPhotos;
	}
	public void setPhotos(List<String> photos) {
		this.mPhotos = photos;
	}
	public User getUser() {
		return mUser;
	}
	public void setUser(User user) {
		this.mUser = user;
	}
}
