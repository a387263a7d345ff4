/*
 * Clears the cart by sending an empty JSON object, and reports success and failure to
 * OnCleanCartFinishedListener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CleanCartRequest extends BaseRequest {

	private OnCleanCartFinishedListener mListener;

	public CleanCartRequest() {
		super("/api/v3/cart/clean", 1);
	}

	public void setListener(OnCleanCartFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The listener is called without a null check, so it must be set before the request
		// completes.
		mListener.onCleanCartFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCleanCartFinished(response);
	}

	public interface OnCleanCartFinishedListener {
		public void onCleanCartFinished(Response response);
	}

}
