// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sign-in/share service, not rebuilt): one Platform
// object per platform name for the life of the process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
