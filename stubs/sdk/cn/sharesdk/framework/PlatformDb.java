// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (sign-in/share service, not rebuilt): the signed-in
// account a Platform holds.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> mValues = new HashMap<String, String>();

	void put(String key, String value) {
		mValues.put(key, value);
	}

	public String get(String key) {
		return mValues.get(key);
	}

	public String getUserId() {
		return get("userID");
	}

	public String getToken() {
		return get("token");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}
}
