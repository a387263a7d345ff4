/*
 * Fetches one page of market features. The setPage value becomes the body's only field. On
 * success, BuilderUnit produces a Page from "page" and a FeatureItem list from "entries", and both
 * go to the listener. On failure the same listener method gets nulls, so null data alone signals
 * that the request failed.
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

public class GetMarketFeaturesRequest extends BaseRequest {

	public static interface OnGetMarketFeaturesFinishedListener {
		public void onGetMarketFeaturesFinished(Response response, Page page,
				List<FeatureItem> data);
	}

	private OnGetMarketFeaturesFinishedListener mListener;
	/**
	 * The page to request, 0 unless setPage changes it. It is read when the body is built.
	 */
	private int mPage;

	public GetMarketFeaturesRequest() {
		super("/api/v3/market/features", 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketFeaturesFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * A body that is not a JSON object throws JSONException and skips the callback. A missing
	 * "page" or "entries" key yields null, not an exception.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<FeatureItem> data = BuilderUnit.build(FeatureItemBuilder.class,
				entity.optJSONArray("entries"));
		mListener.onGetMarketFeaturesFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// Register the listener before sending, because this failure path also dereferences it.
		mListener.onGetMarketFeaturesFinished(response, null, null);
	}

}
