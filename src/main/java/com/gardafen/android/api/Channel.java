/*
 * Holds a channel key, a title and a hit count; nothing here increments or bounds the count, which
 * changes only through setHits.
 */
package com.gardafen.android.api;

public class Channel {
	private String mChannel;
	private String mTitle;
	private int mHits;
	public String getChannel() {
		return mChannel;
	}
	public void setChannel(String channel) {
		this.mChannel = channel;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public int getHits() {
		return mHits;
	}
	public void setHits(int hits) {
		this.mHits = hits;
	}
	
}
