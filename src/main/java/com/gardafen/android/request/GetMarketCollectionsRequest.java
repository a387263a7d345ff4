/*
 * Searches market collections using a page number, keyword, sort key, price bounds and an
 * open-ended category map. onBuildRequest flattens all of these into one JSON body. The full
 * response object becomes a MarketDetail for the listener, which gets null if the request fails.
 * setCategories has to be called before the body is built.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.MarketDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.MarketDetailBuilder;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketCollectionsRequest extends BaseRequest {

	public static interface OnGetMarketCollectionsFinishedListener {
		public void onGetMarketCollectionsFinished(Response response,
				MarketDetail data);
	}

	private OnGetMarketCollectionsFinishedListener mListener;
	private int mPage;
	/**
	 * The keyword, sort and price fields start out null. A null value given to JSONObject.put
	 * removes the key, so any filter never set is absent from the request rather than sent as
	 * null.
	 */
	private String mKeyword;
	private String mSort;
	private String mPriceMax;
	/**
	 * The price bounds are kept as strings and sent as JSON strings: setPriceMax("250") yields
	 * "max":"250".
	 */
	private String mPriceMin;
	/**
	 * This map is required, and an empty map is fine: onBuildRequest iterates it without a null
	 * check.
	 */
	private Map<String, String> mCategories;

	public GetMarketCollectionsRequest() {
		super("/api/v3/market/collections", 0);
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

	public void setListener(OnGetMarketCollectionsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		object.put("q", mKeyword);
		object.put("by_sort", mSort);
		object.put("max", mPriceMax);
		object.put("min", mPriceMin);
		// These entries are added last and can override fixed fields. For example, a category
		// keyed "by_sort" replaces the sort set above, and an entry with a null value deletes its
		// key.
		for (Map.Entry<String, String> category : mCategories.entrySet()) {
			object.put(category.getKey(), category.getValue());
		}
		return object;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The whole body feeds MarketDetailBuilder. A non-object body throws JSONException and the
		// listener is skipped.
		JSONObject entity = new JSONObject(response.getBody());
		MarketDetail data = BuilderUnit.build(
				MarketDetailBuilder.class, entity);
		mListener.onGetMarketCollectionsFinished(response, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketCollectionsFinished(response, null);
	}

}
