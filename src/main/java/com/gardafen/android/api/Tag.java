/*
 * Holds a tag's name and a flag telling whether it is a wiki tag.
 */
package com.gardafen.android.api;

public class Tag {

	private String mName;
	private boolean mIsWiki;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean isWiki() {
		return mIsWiki;
	}

	public void setWiki(boolean wiki) {
		mIsWiki = wiki;
	}

}
