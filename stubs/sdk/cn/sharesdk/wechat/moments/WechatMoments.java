// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	private WechatMoments() {
		super(NAME);
	}
}
