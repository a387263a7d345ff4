/*
 * Fetches one collection's detail by id. It uses the inherited onBuildRequest because it declares
 * none. GoodsDetailBuilder converts the whole response object into a GoodsDetail, which the
 * listener receives. The same listener method gets null data when the request fails.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.GoodsDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.GoodsDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketCollectionDetailRequest extends BaseRequest {

	public static interface OnGetMarketCollectionDetailFinishedListener {
		public void onGetMarketCollectionDetailFinished(Response response,
				GoodsDetail data);
	}

	private OnGetMarketCollectionDetailFinishedListener mListener;

	public GetMarketCollectionDetailRequest(int id) {
		// For id 3 the path is "/api/v3/market/collections/3", so the id never appears in the
		// body.
		super(String.format("/api/v3/market/collections/%d", id), 0);
	}

	public void setListener(OnGetMarketCollectionDetailFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The whole body is parsed as a JSON object and built directly, with no nested key lookup.
		// Invalid JSON throws before the listener is called.
		JSONObject entity = new JSONObject(response.getBody());
		GoodsDetail data = BuilderUnit.build(
				GoodsDetailBuilder.class, entity);
		mListener.onGetMarketCollectionDetailFinished(response, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketCollectionDetailFinished(response, null);
	}

}
