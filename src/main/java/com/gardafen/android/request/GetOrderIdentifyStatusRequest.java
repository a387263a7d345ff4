/*
 * Queries the identify status of a single order item rather than a whole order. The id is an int
 * and the path sits under order_items, so 12 gives "/api/v3/user/order_items/12/identify_status".
 * It sends an empty request object, and the JSON object body of a successful response becomes an
 * IdentifyStatus. The listener gets that object, or null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.IdentifyStatus;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.IdentifyStatusBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderIdentifyStatusRequest extends BaseRequest {

	private OnGetOrderIdentifyStatusFinishedListener mListener;

	public GetOrderIdentifyStatusRequest(int id) {
		super(String.format("/api/v3/user/order_items/%d/identify_status", id), 0);
	}

	public void setListener(OnGetOrderIdentifyStatusFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// A parse failure throws JSONException here, before the listener is reached.
		JSONObject jsonObject = new JSONObject(response.getBody());

		IdentifyStatus identifyStatus = BuilderUnit.build(IdentifyStatusBuilder.class, jsonObject);

		mListener.onGetOrderIdentifyStatusFinished(response, identifyStatus);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetOrderIdentifyStatusFinished(response, null);
	}

	public interface OnGetOrderIdentifyStatusFinishedListener {
		void onGetOrderIdentifyStatusFinished(Response response, IdentifyStatus identifyStatus);
	}

}
