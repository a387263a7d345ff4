/*
 * Pages through goods related to one collection. The id is fixed into the path at construction,
 * and the page goes into the body through setPage. A successful response gives a Page from "page"
 * and a GoodsItem list from "entries". A failure hands the listener nulls in place of both.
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

public class GetMarketCollectionRelatedRequest extends BaseRequest {

	public static interface OnGetMarketCollectionRelatedFinishedListener {
		public void onGetMarketCollectionRelatedFinished(Response response,
				Page page, List<GoodsItem> data);
	}

	private OnGetMarketCollectionRelatedFinishedListener mListener;
	/**
	 * Defaults to 0. Only the value held when onBuildRequest runs is sent.
	 */
	private int mPage;

	public GetMarketCollectionRelatedRequest(int id) {
		// For id 12 this gives "/api/v3/market/collections/12/related".
		super(String.format("/api/v3/market/collections/%d/related", id), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(
			OnGetMarketCollectionRelatedFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * The body must be a JSON object or JSONException escapes before the listener runs. An absent
	 * "page" or "entries" key becomes a null builder input.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<GoodsItem> data = BuilderUnit.build(GoodsItemBuilder.class,
				entity.optJSONArray("entries"));
		mListener.onGetMarketCollectionRelatedFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// The failure callback goes through mListener too, so a listener must be registered before
		// the request finishes either way.
		mListener.onGetMarketCollectionRelatedFinished(response, null, null);
	}

}
