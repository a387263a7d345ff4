/*
 * Holds a time and a body as plain Strings; the time is not parsed.
 */
package com.gardafen.android.api;

public class Notification {
	private String mTime;
	private String mBody;
	
	public String getTime() {
		return mTime;
	}
	public void setTime(String time) {
		this.mTime = time;
	}
	public String getBody() {
		return mBody;
	}
	public void setBody(String body) {
		this.mBody = body;
	}
}
