// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (billing, not rebuilt): the result
// that IWXAPI.handleIntent hands to the app's WXPayEntryActivity. errCode 0 = paid, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;

	private final int mType;

	public BaseResp(int type, int errCode) {
		this.mType = type;
		this.errCode = errCode;
	}

	public int getType() {
		return mType;
	}
}
