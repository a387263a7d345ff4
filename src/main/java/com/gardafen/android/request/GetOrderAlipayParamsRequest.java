/*
 * Fetches the payment parameters for an order whose string id is placed in the path, so "A1" gives
 * "/api/v3/user/orders/A1/alipay_params". It sends an empty request object. The success body is
 * parsed as a JSON object and built into a PayAlipay for the listener, which gets null instead
 * when the request fails.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.PayAlipay;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.PayAlipayBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderAlipayParamsRequest extends BaseRequest {

	private OnGetOrderAlipayParamsFinishedListener mListener;

	public GetOrderAlipayParamsRequest(String id) {
		super(String.format("/api/v3/user/orders/%s/alipay_params", id), 0);
	}

	public void setListener(OnGetOrderAlipayParamsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// If the body is not a JSON object, JSONException propagates from here and the listener is
		// not called from this method.
		JSONObject jsonObject = new JSONObject(response.getBody());

		PayAlipay payAlipay = BuilderUnit.build(PayAlipayBuilder.class, jsonObject);

		mListener.onGetOrderAlipayParamsFinished(response, payAlipay);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetOrderAlipayParamsFinished(response, null);
	}

	public interface OnGetOrderAlipayParamsFinishedListener {
		void onGetOrderAlipayParamsFinished(Response response, PayAlipay payAlipay);
	}

}
