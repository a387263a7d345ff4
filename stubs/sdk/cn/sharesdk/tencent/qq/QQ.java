// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (sign-in/share service, not rebuilt): its name only.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	private QQ() {
		super(NAME);
	}
}
