/*
 * Pages through the items related to one market item, identified by a numeric id in the path.
 * setPage feeds "page" into the request object. The success body's "page" object and "entries"
 * array become a Page and a list of GoodsItem for the listener. A failure reports null for both,
 * so the listener has only the Response to go on.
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

public class GetMarketItemRelatedRequest extends BaseRequest {

	private OnGetMarketItemRelatedFinishedListener mListener;
	/**
	 * Defaults to 0 when setPage is not called, and that 0 is still sent as "page".
	 */
	private int mPage;

	public GetMarketItemRelatedRequest(int id) {
		super(String.format("/api/v3/market/items/%d/related", id), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketItemRelatedFinishedListener listener) {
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
		List<GoodsItem> goodsList = BuilderUnit.build(GoodsItemBuilder.class, jsonObject.optJSONArray("entries"));

		mListener.onGetMarketItemRelatedFinished(response, page, goodsList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketItemRelatedFinished(response, null, null);
	}

	public interface OnGetMarketItemRelatedFinishedListener {
		void onGetMarketItemRelatedFinished(Response response, Page page, List<GoodsItem> goodsList);
	}

}
