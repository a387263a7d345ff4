/*
 * Fetches one page of chic items. The page set through setPage is the only body field. From a
 * successful response, BuilderUnit builds a Page from "page" and a ChicItem list from "entries",
 * and both go to the listener. A failed response reaches the same listener method with null page
 * and data.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.ChicItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketChicsRequest extends BaseRequest {

	public static interface OnGetMarketChicsFinishedListener {
		public void onGetMarketChicsFinished(Response response, Page page,
				List<ChicItem> data);
	}

	private OnGetMarketChicsFinishedListener mListener;
	/**
	 * Holds the page to request. It is 0 by default, so an unset page sends {"page":0}.
	 */
	private int mPage;

	public GetMarketChicsRequest() {
		super("/api/v3/market/chics", 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketChicsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * A malformed body stops here with JSONException and no callback. Missing keys are passed on
	 * to the builders as null.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<ChicItem> data = BuilderUnit.build(ChicItemBuilder.class,
				entity.optJSONArray("entries"));
		mListener.onGetMarketChicsFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// mListener must be non-null here as well as on success, so register it before sending.
		mListener.onGetMarketChicsFinished(response, null, null);
	}

}
