/*
 * Deletes one collection entry by the numeric id in the path, with an empty JSON body, and reports
 * both outcomes through the same listener method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCollectionRequest extends BaseRequest {

	private OnDeleteCollectionFinishedListener mListener;

	public DeleteCollectionRequest(int id) {
		// For example, id 15 gives /api/v3/collections/15/delete.
		super(String.format("/api/v3/collections/%d/delete", id), 1);
	}

	public void setListener(OnDeleteCollectionFinishedListener listener) {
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
		mListener.onDeleteCollectionFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onDeleteCollectionFinished(response);
	}

	public interface OnDeleteCollectionFinishedListener {
		public void onDeleteCollectionFinished(Response response);
	}

}
