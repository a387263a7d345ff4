/*
 * Fetches market filter definitions for a channel. setChannel supplies the body's "channel" field.
 * Unlike the other requests, the response body is parsed as a top-level JSON array, and
 * MarketFilterBuilder turns it into a list for the listener. A failed request passes null data to
 * the same listener method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.MarketFilter;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.MarketFilterBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketFiltersRequest extends BaseRequest {

	public static interface OnGetMarketFiltersFinishedListener {
		public void onGetMarketFiltersFinished(Response response,
				List<MarketFilter> data);
	}

	private OnGetMarketFiltersFinishedListener mListener;
	/**
	 * The channel stays null until set. JSONObject.put drops a key whose value is null, so the
	 * body is then {} rather than containing "channel":null.
	 */
	private String mChannel;

	public GetMarketFiltersRequest() {
		super("/api/v3/market/get_filters", 0);
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	public void setListener(OnGetMarketFiltersFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("channel", mChannel);
		return object;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The body must be a JSON array. An object body such as {"filters":[...]} makes the
		// JSONArray constructor throw JSONException, and no callback runs.
		JSONArray entity = new JSONArray(response.getBody());
		List<MarketFilter> data = BuilderUnit.build(MarketFilterBuilder.class,
				entity);
		mListener.onGetMarketFiltersFinished(response, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// mListener must already be set, because failure is reported through the same interface
		// method with null data.
		mListener.onGetMarketFiltersFinished(response, null);
	}

}
