/*
 * Deletes one of the user's addresses by the numeric id in the path, with an empty JSON body, and
 * reports both outcomes through the same listener method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUserAddressRequest extends BaseRequest {

	private OnDeleteUserAddressFinishedListener mListener;

	public DeleteUserAddressRequest(int id) {
		// For example, id 3 gives /api/v3/user/addresses/3/delete.
		super(String.format("/api/v3/user/addresses/%d/delete", id), 1);
	}

	public void setListener(OnDeleteUserAddressFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The listener must be set before send, because it is called without a null check.
		mListener.onDeleteUserAddressFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onDeleteUserAddressFinished(response);
	}

	public interface OnDeleteUserAddressFinishedListener {
		public void onDeleteUserAddressFinished(Response response);
	}

}
