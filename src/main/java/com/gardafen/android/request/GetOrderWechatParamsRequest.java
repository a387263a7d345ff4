/*
 * Fetches the payment parameters for an order identified by a string id, placed in a path ending
 * in wxpay_params. It sends an empty request object. The success body is parsed as a JSON object
 * and built into a PayWechat, and the listener receives it, or null when the request fails.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.PayWechat;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.PayWechatBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderWechatParamsRequest extends BaseRequest {

	/**
	 * Must be non-null before either callback runs, since neither checks it.
	 */
	private OnGetOrderWechatParamsFinishedListener mListener;

	public GetOrderWechatParamsRequest(String id) {
		super(String.format("/api/v3/user/orders/%s/wxpay_params", id), 0);
	}

	public void setListener(OnGetOrderWechatParamsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.getBody());

		PayWechat payWechat = BuilderUnit.build(PayWechatBuilder.class, jsonObject);

		mListener.onGetOrderWechatParamsFinished(response, payWechat);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetOrderWechatParamsFinished(response, null);
	}

	public interface OnGetOrderWechatParamsFinishedListener {
		void onGetOrderWechatParamsFinished(Response response, PayWechat payWechat);
	}

}
