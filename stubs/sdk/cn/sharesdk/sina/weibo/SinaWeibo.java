// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
		super(NAME);
	}
}
