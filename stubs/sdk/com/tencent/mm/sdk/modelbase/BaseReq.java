// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (billing, not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
