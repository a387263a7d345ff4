/*
 * Fetches one care item's detail, with the id placed in the URL path. It has no onBuildRequest
 * override and so uses the inherited one. The whole response body is handed to GoodsDetailBuilder,
 * and the result goes to the listener. A failure gives the listener a null GoodsDetail.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.GoodsDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketCareDetailRequest extends BaseRequest {

	public static interface OnGetMarketCareDetailFinishedListener {
		public void onGetMarketCareDetailFinished(Response response,
				GoodsDetail data);
	}

	private OnGetMarketCareDetailFinishedListener mListener;

	public GetMarketCareDetailRequest(int id) {
		// The id is formatted into the path, so id 42 gives "/api/v3/market/care/42".
		super(String.format("/api/v3/market/care/%d", id), 0);
	}

	public void setListener(OnGetMarketCareDetailFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The entire top-level object feeds the builder, not a nested key. A non-object body
		// throws JSONException before any callback.
		JSONObject entity = new JSONObject(response.getBody());
		GoodsDetail data = BuilderUnit.build(
				GoodsDetailBuilder.class, entity);
		mListener.onGetMarketCareDetailFinished(response, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketCareDetailFinished(response, null);
	}

}
