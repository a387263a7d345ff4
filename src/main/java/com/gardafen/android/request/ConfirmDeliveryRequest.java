/*
 * Confirms delivery of one order, passing the order id in the path with an empty JSON body, and
 * forwards both success and failure to OnConfirmDeliveryFinishedListener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDeliveryRequest extends BaseRequest {

	private OnConfirmDeliveryFinishedListener mListener;

	public ConfirmDeliveryRequest(String oid) {
		// oid is formatted as it is; for example, 123 gives
		// /api/v3/user/orders/123/confirm_delivery.
		super(String.format("/api/v3/user/orders/%s/confirm_delivery", oid), 1);
	}

	public void setListener(OnConfirmDeliveryFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// Set the listener before send, because it is called without a null check.
		mListener.onConfirmDeliveryFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onConfirmDeliveryFinished(response);
	}

	public interface OnConfirmDeliveryFinishedListener {
		public void onConfirmDeliveryFinished(Response response);
	}

}
