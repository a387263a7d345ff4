/*
 * Loads market banners from an endpoint that needs no parameters. On success, the "banners" array
 * becomes a list of Advert objects through AdvertBuilder, and the "images" object is passed to
 * BuilderUnit.buildString to get a string-to-string map. Both results go to one listener method,
 * which also receives the failure case with nulls.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Advert;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.AdvertBuilder;
import com.gardafen.android.builder.BuilderUnit;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketBannersRequest extends BaseRequest {

	public static interface OnGetMarketBannersFinishedListener {
		public void onGetMarketBannersFinished(Response response,
				List<Advert> banners, Map<String, String> images);
	}

	private OnGetMarketBannersFinishedListener mListener;

	public GetMarketBannersRequest() {
		super("/api/v3/market/banners", 0);
	}

	public void setListener(OnGetMarketBannersFinishedListener listener) {
		mListener = listener;
	}

	/**
	 * Returns a new empty JSON object, so this request sends no fields.
	 */
	@Override
	public JSONObject onBuildRequest() throws JSONException {
		return new JSONObject();
	}

	/**
	 * If the body does not parse as a JSON object, JSONException is thrown and the listener is not
	 * called. A missing "banners" or "images" key yields a null input to the builder.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		List<Advert> banners = BuilderUnit.build(AdvertBuilder.class,
				entity.optJSONArray("banners"));
		Map<String, String> images = BuilderUnit.buildString(entity
				.optJSONObject("images"));
		mListener.onGetMarketBannersFinished(response, banners, images);
	}

	@Override
	public void onRequestFailed(Response response) {
		// The listener must already be set, because failure also calls through mListener.
		mListener.onGetMarketBannersFinished(response, null, null);
	}

}
