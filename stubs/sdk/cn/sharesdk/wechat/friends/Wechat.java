// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	private Wechat() {
		super(NAME);
	}
}
