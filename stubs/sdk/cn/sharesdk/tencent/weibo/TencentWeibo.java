// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	private TencentWeibo() {
		super(NAME);
	}
}
