/*
 * Requests one page of favorite goods and reports it through a single listener method. setPage
 * fills the only body field. A successful response is parsed into a Page built from "page" and a
 * GoodsItem list built from "entries". A failed response calls the same listener method with null
 * page and null data.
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

public class GetFavoritesItemsRequest extends BaseRequest {

	public static interface OnGetFavoritesItemsFinishedListener {
		public void onGetFavoritesItemsFinished(Response response, Page page,
				List<GoodsItem> data);
	}

	private OnGetFavoritesItemsFinishedListener mListener;
	/**
	 * Defaults to 0 until setPage runs. Set it before the request body is built, or the old value
	 * is sent.
	 */
	private int mPage;

	public GetFavoritesItemsRequest() {
		super("/api/v3/user/favs/items", 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetFavoritesItemsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("page", mPage);
		return object;
	}

	/**
	 * The JSON parse of the whole body comes first, so malformed bodies end in JSONException with
	 * no callback. Absent keys become null arguments to BuilderUnit rather than errors.
	 */
	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject entity = new JSONObject(response.getBody());
		Page page = BuilderUnit.build(PageBuilder.class,
				entity.optJSONObject("page"));
		List<GoodsItem> data = BuilderUnit.build(GoodsItemBuilder.class,
				entity.optJSONArray("entries"));
		mListener.onGetFavoritesItemsFinished(response, page, data);
	}

	@Override
	public void onRequestFailed(Response response) {
		// Both payload arguments are null on failure. The Response is the only thing that carries
		// detail about what went wrong.
		mListener.onGetFavoritesItemsFinished(response, null, null);
	}

}
