/*
 * Fetches one page of favorite features from the favorites-features endpoint. The page number set
 * through setPage goes into the request body. On success, BuilderUnit turns the body's "page"
 * object into a Page and its "entries" array into a FeatureItem list, and both go to the listener.
 * On failure the same listener method receives the response with both values null, so callers tell
 * the outcomes apart by checking for null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.FeatureItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesFeaturesRequest extends BaseRequest {

	public static interface OnGetFavoritesFeaturesFinishedListener {
		public void onGetFavoritesFeaturesFinished(Response response,
				Page page, List<FeatureItem> data);
	}

	private OnGetFavoritesFeaturesFinishedListener mListener;
	/**
	 * Sent as "page". It stays 0 when setPage is never called, which gives a body of {"page":0}.
	 */
	private int mPage;

	public GetFavoritesFeaturesRequest() {
		super("/api/v3/user/favs/features", 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetFavoritesFeaturesFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * A body that is not a JSON object throws JSONException here, before the listener runs. A
	 * missing "page" or "entries" key reaches BuilderUnit as null, because the opt getters return
	 * null instead of throwing.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<FeatureItem> data = BuilderUnit.build(FeatureItemBuilder.class,
				entity.optJSONArray("entries"));
		// setListener must have been called before the response arrives, since both callbacks
		// dereference mListener.
		mListener.onGetFavoritesFeaturesFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetFavoritesFeaturesFinished(response, null, null);
	}

}
