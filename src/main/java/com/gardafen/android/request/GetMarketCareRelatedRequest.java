/*
 * Pages through goods related to one care item. The constructor puts the item id in the path, and
 * setPage supplies the body's "page" field. A successful body yields a Page from "page" and a
 * GoodsItem list from "entries", which go to the listener. A failure passes null for both values.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.GoodsItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketCareRelatedRequest extends BaseRequest {

	public static interface OnGetMarketCareRelatedFinishedListener {
		public void onGetMarketCareRelatedFinished(Response response,
				Page page, List<GoodsItem> data);
	}

	private OnGetMarketCareRelatedFinishedListener mListener;
	/**
	 * The page is read only when onBuildRequest runs. It is 0 if setPage was never called.
	 */
	private int mPage;

	public GetMarketCareRelatedRequest(int id) {
		// For id 7 the path becomes "/api/v3/market/care/7/related". The page number travels
		// separately in the body.
		super(String.format("/api/v3/market/care/%d/related", id), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketCareRelatedFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * Parsing the body throws JSONException for a non-object body, and the listener is skipped.
	 * optJSONObject and optJSONArray turn missing keys into null inputs for BuilderUnit instead of
	 * throwing.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<GoodsItem> data = BuilderUnit.build(GoodsItemBuilder.class,
				entity.optJSONArray("entries"));
		mListener.onGetMarketCareRelatedFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// A null page and null data mark the failure case for the listener.
		mListener.onGetMarketCareRelatedFinished(response, null, null);
	}

}
