/*
 * Closes one order by its string id, which is carried in the path with an empty JSON body; both
 * outcomes reach the same listener method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseOrderRequest extends BaseRequest {

	private OnCloseOrderFinishedListener mListener;

	public CloseOrderRequest(String oid) {
		// %s inserts oid as it is; for example, oid A1 gives /api/v3/user/orders/A1/close, and a
		// null oid gives the text null.
		super(String.format("/api/v3/user/orders/%s/close", oid), 1);
	}

	public void setListener(OnCloseOrderFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onCloseOrderFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCloseOrderFinished(response);
	}

	public interface OnCloseOrderFinishedListener {
		public void onCloseOrderFinished(Response response);
	}

}
