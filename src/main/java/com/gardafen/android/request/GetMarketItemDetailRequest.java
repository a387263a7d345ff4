/*
 * Fetches the full detail of one market item by its numeric id and does not override
 * onBuildRequest, so the request uses what BaseRequest provides. On success the whole body, parsed
 * as a JSON object, goes to GoodsDetailBuilder and the result goes to the listener. On failure the
 * listener gets null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.GoodsDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketItemDetailRequest extends BaseRequest {

	private OnGetMarketItemDetailFinishedListener mListener;

	public GetMarketItemDetailRequest(int id) {
		super(String.format("/api/v3/market/items/%d", id), 0);
	}

	public void setListener(OnGetMarketItemDetailFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// Throws JSONException if the body is not a JSON object, so this method never reaches the
		// listener in that case.
		JSONObject jsonObject = new JSONObject(response.getBody());

		GoodsDetail goodsDetail = BuilderUnit.build(GoodsDetailBuilder.class, jsonObject);

		mListener.onGetMarketItemDetailFinished(response, goodsDetail);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketItemDetailFinished(response, null);
	}

	public interface OnGetMarketItemDetailFinishedListener {
		void onGetMarketItemDetailFinished(Response response, GoodsDetail goodsDetail);
	}

}
