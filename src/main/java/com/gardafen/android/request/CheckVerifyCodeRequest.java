/*
 * Checks a captcha for a phone number against the verify-code endpoint, and reports both outcomes
 * through one listener method with the raw Response.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVerifyCodeRequest extends BaseRequest {

	private String mPhone;
	private String mCaptcha;
	private OnCheckVerifyCodeFinishedListener mListener;

	public CheckVerifyCodeRequest() {
		super("/api/v3/check_verify_code", 1);
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public void setCaptcha(String captcha) {
		mCaptcha = captcha;
	}

	public void setListener(OnCheckVerifyCodeFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		// Sends the same keys as BindMobilePhoneRequest, mobile_phone and captcha; a null value
		// drops its key from the JSON.
		args.put("mobile_phone", mPhone);
		args.put("captcha", mCaptcha);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// setListener must be called before send, because the listener is called without a null
		// check.
		mListener.onCheckVerifyCodeFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCheckVerifyCodeFinished(response);
	}

	public interface OnCheckVerifyCodeFinishedListener {
		public void onCheckVerifyCodeFinished(Response response);
	}

}
