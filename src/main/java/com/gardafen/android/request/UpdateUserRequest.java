/*
 * Submits profile edits by flattening the UserRaw given to setUser into a "user" JSON object. The
 * reply, successful or not, goes to one listener callback with the raw Response. setUser and
 * setListener must both run before the request is built and answered.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserRaw;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends BaseRequest {
	
	private UserRaw mUserRaw;
	
	private OnUpdateUserFinishedListener mListener;

	public UpdateUserRequest() {
		super("/api/v3/user/profile/update", 1);
	}

	public void setUser(UserRaw user) {
		mUserRaw = user;
	}
	
	public void setListener(OnUpdateUserFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject userObject = new JSONObject();
		userObject.put("name", mUserRaw.getName());
		userObject.put("avatar", mUserRaw.getAvatar());
		userObject.put("bio", mUserRaw.getBio());
		userObject.put("gender", mUserRaw.getGender());
		userObject.put("email", mUserRaw.getEmail());
		// Province and city are sent as both ids and names, with no district. getRegionInfo() is
		// called four times without a null check, so the user must carry region info.
		userObject.put("province_id", mUserRaw.getRegionInfo().getProvinceId());
		userObject.put("province_name", mUserRaw.getRegionInfo().getProvinceName());
		userObject.put("city_id", mUserRaw.getRegionInfo().getCityId());
		userObject.put("city_name", mUserRaw.getRegionInfo().getCityName());
		jsonObject.put("user", userObject);
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onUpdateUserFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onUpdateUserFinished(response);
	}
	
	public interface OnUpdateUserFinishedListener {
		public void onUpdateUserFinished(Response response);
	}

}
