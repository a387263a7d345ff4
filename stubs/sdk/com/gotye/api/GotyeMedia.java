// Stand-in for Gotye IM's com.gotye.api.GotyeMedia, the file of an image or voice message (see GotyeAPI).
package com.gotye.api;

public class GotyeMedia {

	String mPath;

	String mUrl = "";

	int mDuration;

	GotyeMedia(String path, int duration) {
		mPath = path;
		mDuration = duration;
	}

	/** Local file of the media, or "" before a received one is downloaded. */
	public String getPath() {
		return mPath;
	}

	/** Full-size image file; the same file as getPath here. */
	public String getPathEx() {
		return mPath;
	}

	/** Length of a voice message in milliseconds. */
	public int getDuration() {
		return mDuration;
	}
}
