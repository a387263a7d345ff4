/*
 * Sends a phone number and captcha to the bind-mobile-phone endpoint. Success and failure both go
 * to the same listener method, so the listener must tell them apart from the Response itself.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobilePhoneRequest extends BaseRequest {

	private String mPhone;
	private String mCaptcha;
	private OnBindMobilePhoneFinishedListener mListener;

	public BindMobilePhoneRequest() {
		super("/api/v3/user/bind_mobile_phone", 1);
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public void setCaptcha(String captcha) {
		mCaptcha = captcha;
	}

	public void setListener(OnBindMobilePhoneFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		// A null phone or captcha leaves its key out, since JSONObject.put with a null value
		// removes the name.
		args.put("mobile_phone", mPhone);
		args.put("captcha", mCaptcha);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onBindMobilePhoneFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onBindMobilePhoneFinished(response);
	}

	public interface OnBindMobilePhoneFinishedListener {
		public void onBindMobilePhoneFinished(Response response);
	}

}
