/*
 * Deletes one cart item by the numeric id in the path, with an empty JSON body, and reports both
 * outcomes through the same listener method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCartItemRequest extends BaseRequest {

	private OnDeleteCartItemFinishedListener mListener;

	public DeleteCartItemRequest(int id) {
		// For example, id 7 gives /api/v3/cart/items/7/delete.
		super(String.format("/api/v3/cart/items/%d/delete", id), 1);
	}

	public void setListener(OnDeleteCartItemFinishedListener listener) {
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
		mListener.onDeleteCartItemFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onDeleteCartItemFinished(response);
	}

	public interface OnDeleteCartItemFinishedListener {
		public void onDeleteCartItemFinished(Response response);
	}

}
