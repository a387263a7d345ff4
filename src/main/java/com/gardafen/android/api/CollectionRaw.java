/*
 * Mutable bundle of a collection's id, name, identifiable flag, photo attributes and tag text,
 * read and written through unchecked getter and setter pairs.
 */
package com.gardafen.android.api;

import java.util.List;

public class CollectionRaw {
	private int mId;
	private boolean mIsIdentifiable;
	private String mName;
	private List<PhotoAttribute> mPhotoAttributes;
	/**
	 * Tags are one String, not a list, so any splitting into separate tags is done by callers.
	 */
	private String mTagList;
	
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getTagList() {
		return mTagList;
	}
	public void setTagList(String tagList) {
		this.mTagList = tagList;
	}
	public boolean isIdentifiable() {
		return mIsIdentifiable;
	}
	public void setIdentifiable(boolean isIdentifiable) {
		this.mIsIdentifiable = isIdentifiable;
	}
	public List<PhotoAttribute> getPhotoAttributes() {
		return mPhotoAttributes;
	}
	public void setPhotoAttributes(List<PhotoAttribute> photoAttributes) {
		this.mPhotoAttributes = photoAttributes;
	}
}
