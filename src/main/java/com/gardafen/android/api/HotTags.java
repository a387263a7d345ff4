/*
 * Result of GetExploreHotRequest: SearchActivity shows the title and copies every tag into its
 * list.
 */
package com.gardafen.android.api;

import java.util.List;

public class HotTags {

	private String mTitle;
	private List<String> mTags;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public List<String> getTags() {
		return mTags;
	}

	public void setTags(List<String> tags) {
		mTags = tags;
	}

}
