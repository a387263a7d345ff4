/*
 * Queries the delivery status of an order whose string id is formatted into the path, for example
 * "/api/v3/user/orders/77/delivery_status" for id "77". It sends an empty request object. On
 * success the whole body, parsed as a JSON object, is built into one DeliveryStatus for the
 * listener; on failure the listener gets null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.DeliveryStatus;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.DeliveryStatusBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDeliveryStatusRequest extends BaseRequest {

	private OnGetOrderDeliveryStatusFinishedListener mListener;

	public GetOrderDeliveryStatusRequest(String id) {
		super(String.format("/api/v3/user/orders/%s/delivery_status", id), 0);
	}

	public void setListener(OnGetOrderDeliveryStatusFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// A body that is not a JSON object throws JSONException here, so the listener call below
		// is skipped.
		JSONObject jsonObject = new JSONObject(response.getBody());

		DeliveryStatus deliveryStatus = BuilderUnit.build(DeliveryStatusBuilder.class, jsonObject);

		mListener.onGetOrderDeliveryStatusFinished(response, deliveryStatus);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetOrderDeliveryStatusFinished(response, null);
	}

	public interface OnGetOrderDeliveryStatusFinishedListener {
		void onGetOrderDeliveryStatusFinished(Response response, DeliveryStatus deliveryStatus);
	}

}
