/*
 * Fetches the category filters of a shop whose subdomain string is inserted into the path as
 * given, so "abc" gives "/api/v3/market/shops/abc/categories". It sends an empty request object.
 * The success body must be a JSON array, which MarketFilterBuilder turns into a list of
 * MarketFilter for the listener. On failure the listener gets null.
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

public class GetMarketShopCategoriesRequest extends BaseRequest {

	private OnGetMarketShopCategoriesFinishedListener mListener;

	public GetMarketShopCategoriesRequest(String subdomain) {
		super(String.format("/api/v3/market/shops/%s/categories", subdomain), 0);
	}

	public void setListener(OnGetMarketShopCategoriesFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		// Nothing is added, so the request carries no parameters of its own.
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response.getBody());

		List<MarketFilter> filterList = BuilderUnit.build(MarketFilterBuilder.class, jsonArray);

		mListener.onGetMarketShopCategoriesFinished(response, filterList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketShopCategoriesFinished(response, null);
	}

	public interface OnGetMarketShopCategoriesFinishedListener {
		void onGetMarketShopCategoriesFinished(Response response, List<MarketFilter> filterList);
	}

}
