/*
 * Loads one feature's detail by id, with a page number sent in the body. The id is embedded in the
 * path at construction, and setPage fills "page" for onBuildRequest. On success the whole response
 * object becomes a FeatureDetail. A failure gives the listener null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.FeatureDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.FeatureDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketFeatureDetailRequest extends BaseRequest {

	public static interface OnGetMarketFeatureDetailFinishedListener {
		public void onGetMarketFeatureDetailFinished(Response response,
				FeatureDetail data);
	}

	private OnGetMarketFeatureDetailFinishedListener mListener;
	/**
	 * Starts at 0. The detail request always carries a "page" key, even when setPage is not
	 * called.
	 */
	private int mPage;

	public GetMarketFeatureDetailRequest(int id) {
		// For id 5 the path is "/api/v3/market/features/5", while the page travels separately in
		// the body.
		super(String.format("/api/v3/market/features/%d", id), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketFeatureDetailFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The full body is built into a FeatureDetail with no nested key lookup. A non-object body
		// throws JSONException before the listener runs.
		JSONObject entity = new JSONObject(response.getBody());
		FeatureDetail data = BuilderUnit.build(
				FeatureDetailBuilder.class, entity);
		mListener.onGetMarketFeatureDetailFinished(response, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketFeatureDetailFinished(response, null);
	}

}
