/*
 * Carries six string fields for a WeChat Pay request: partner id, prepay id, timestamp, nonce,
 * package value and signature. Each has only a plain getter and setter with no checks. The
 * timestamp is kept as a String, not a number, and nothing here computes or verifies the
 * signature.
 */
package com.gardafen.android.api;

public class PayWechat {

	private String mPartnerId;
	private String mPrepayId;
	private String mTimeStamp;
	private String mNonceStr;
	private String mPackageValue;
	private String mSign;

	public String getPartnerId() {
		return mPartnerId;
	}

	public void setPartnerId(String partnerId) {
		mPartnerId = partnerId;
	}

	public String getPrepayId() {
		return mPrepayId;
	}

	public void setPrepayId(String prepayId) {
		mPrepayId = prepayId;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}

	public String getNonceStr() {
		return mNonceStr;
	}

	public void setNonceStr(String nonceStr) {
		mNonceStr = nonceStr;
	}

	public String getPackageValue() {
		return mPackageValue;
	}

	public void setPackageValue(String packageValue) {
		mPackageValue = packageValue;
	}

	public String getSign() {
		return mSign;
	}

	public void setSign(String sign) {
		mSign = sign;
	}

}
