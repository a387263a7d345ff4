/*
 * Builds the JSON body for a password change and hands the server's reply to a listener. Callers
 * fill the three password fields and the listener through the setters before the request runs.
 * onBuildRequest nests the fields under a "user" key. Success and failure both pass the raw
 * Response to the same listener method, so the listener must tell the outcome from the Response
 * itself.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordRequest extends BaseRequest {
	
	private String mOldPassword;
	private String mNewPassword;
	private String mConfirmPassword;
	
	/**
	 * Must be set before a reply arrives, because both callbacks call it without a null check.
	 */
	private OnUpdatePasswordFinishedListener mListener;
	
	public UpdatePasswordRequest() {
		super("/api/v3/user/update_password", 1);
	}

	public void setOldPassword(String oldPassword) {
		mOldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		mNewPassword = newPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		mConfirmPassword = confirmPassword;
	}
	
	public void setListener(OnUpdatePasswordFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		
		userObject.put("current_password", mOldPassword);
		userObject.put("password", mNewPassword);
		userObject.put("password_confirmation", mConfirmPassword);
		
		jsonObject.put("user", userObject);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onUpdatePasswordFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onUpdatePasswordFinished(response);
	}
	
	public interface OnUpdatePasswordFinishedListener {
		public void onUpdatePasswordFinished(Response response);
	}

}
