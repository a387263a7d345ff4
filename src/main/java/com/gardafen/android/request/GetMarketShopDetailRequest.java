/*
 * Loads a shop's detail page with search and filter options. The subdomain goes into the path, and
 * the setters collect a page number, keyword, sort key, price bounds and a map of category keys to
 * values. onBuildRequest writes them all into one JSON object. The success body is turned whole
 * into a ShopDetail, and the listener receives it, or null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.ShopDetail;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.ShopDetailBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketShopDetailRequest extends BaseRequest {

	private OnGetMarketShopDetailFinishedListener mListener;
	private int mPage;
	private String mKeyword;
	private String mSort;
	private String mPriceMax;
	private String mPriceMin;
	/**
	 * Each entry becomes its own top-level key in the request rather than a nested object. The map
	 * must be non-null by the time onBuildRequest runs, since the loop iterates it directly.
	 */
	private Map<String, String> mCategories;

	public GetMarketShopDetailRequest(String subdomain) {
		super(String.format("/api/v3/market/shops/%s", subdomain), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}

	public void setSort(String sort) {
		mSort = sort;
	}

	public void setPriceMax(String priceMax) {
		mPriceMax = priceMax;
	}

	public void setPriceMin(String priceMin) {
		mPriceMin = priceMin;
	}

	public void setCategories(Map<String, String> categories) {
		mCategories = categories;
	}

	public void setListener(OnGetMarketShopDetailFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		// In org.json, putting a null value removes the key, so a keyword, sort or price bound
		// left unset is left out of the request rather than sent as null.
		jsonObject.put("page", mPage);
		jsonObject.put("q", mKeyword);
		jsonObject.put("by_sort", mSort);
		jsonObject.put("max", mPriceMax);
		jsonObject.put("min", mPriceMin);
		// Categories are written last, so an entry keyed "page", "q", "by_sort", "max" or "min"
		// replaces the value set above; for example a category entry {"max": "50"} overrides a
		// priceMax of "100".
		for (Map.Entry<String, String> category : mCategories.entrySet()) {
			jsonObject.put(category.getKey(), category.getValue());
		}

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.getBody());

		ShopDetail shopDetail = BuilderUnit.build(ShopDetailBuilder.class, jsonObject);

		mListener.onGetMarketShopDetailFinished(response, shopDetail);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketShopDetailFinished(response, null);
	}

	public interface OnGetMarketShopDetailFinishedListener {
		void onGetMarketShopDetailFinished(Response response, ShopDetail shopDetail);
	}

}
