/*
 * Cancels one refund by id, with the id in the path and an empty JSON body; both outcomes go to
 * OnCancelRefundFinishedListener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelRefundRequest extends BaseRequest {

	private OnCancelRefundFinishedListener mListener;

	public CancelRefundRequest(int id) {
		// The id fills the path; for example, 42 gives /api/v3/user/refunds/42/cancel.
		super(String.format("/api/v3/user/refunds/%d/cancel", id), 1);
	}

	public void setListener(OnCancelRefundFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// setListener must be called beforehand, because the listener is called without a null
		// check.
		mListener.onCancelRefundFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCancelRefundFinished(response);
	}

	public interface OnCancelRefundFinishedListener {
		public void onCancelRefundFinished(Response response);
	}

}
