// Stand-in for ShareSDK's cn.sharesdk.douban.Douban platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {

	public static final String NAME = "Douban";

	private Douban() {
		super(NAME);
	}
}
