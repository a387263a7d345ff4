/*
 * Fetches the market home listing one page at a time. The caller sets a page number and a
 * listener, and onBuildRequest puts that page into the request object. On success the body is
 * parsed as a JSON object, and BuilderUnit turns its "page" object into a Page and its "entries"
 * array into a list of MarketTrend. Both callbacks report to the listener; on failure it receives
 * nulls.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.MarketTrend;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.MarketTrendBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketHomeRequest extends BaseRequest {

	/**
	 * Must be set before either callback runs, because both call it without a null check.
	 */
	private OnGetMarketHomeFinishedListener mListener;
	/**
	 * Stays 0 unless setPage is called, and that 0 is still sent as "page".
	 */
	private int mPage;

	public GetMarketHomeRequest() {
		super("/api/v3/market/home", 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketHomeFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("page", mPage);

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.getBody());

		Page page = BuilderUnit.build(PageBuilder.class, jsonObject.optJSONObject("page"));
		List<MarketTrend> trendList = BuilderUnit.build(MarketTrendBuilder.class, jsonObject.optJSONArray("entries"));

		mListener.onGetMarketHomeFinished(response, page, trendList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketHomeFinished(response, null, null);
	}

	public interface OnGetMarketHomeFinishedListener {
		void onGetMarketHomeFinished(Response response, Page page, List<MarketTrend> trendList);
	}

}
