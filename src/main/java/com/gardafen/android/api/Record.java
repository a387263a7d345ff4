/*
 * Pairs a context text with a time string, both stored as plain Strings and never parsed.
 */
package com.gardafen.android.api;

public class Record {

	private String mContext;
	private String mTime;

	public String getContext() {
		return mContext;
	}

	public void setContext(String context) {
		mContext = context;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}

}
