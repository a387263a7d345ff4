/*
 * Result of a version check: whether an update is available, the version string, a body text and a
 * link, each with a getter and setter.
 */
package com.gardafen.android.api;

public class VersionInfo {

	private boolean mIsUpdatable;
	private String mVersion;
	private String mBody;
	private String mLink;

	public boolean isUpdatable() {
		return mIsUpdatable;
	}

	public void setUpdatable(boolean updatable) {
		mIsUpdatable = updatable;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

}
