/*
 * Lists the user's favorite chic items one page at a time. The chosen page is stored by setPage
 * and sent as "page" in the body. The reply's "page" object is parsed into Page, and its "entries"
 * array is parsed into ChicItem objects. Both reach the listener in one call, and both are null
 * when the request fails.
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

public class GetFavoritesChicsRequest extends BaseRequest {

    public interface OnGetFavoritesChicsFinishedListener {
        public void onGetFavoritesChicsFinished(Response response, Page page,
                List<ChicItem> chicList);
    }

    /**
     * Int default 0 applies when setPage is not called, and that value is sent.
     */
    private int mPage;
    private OnGetFavoritesChicsFinishedListener mListener;

    public GetFavoritesChicsRequest() {
        super("/api/v3/user/favs/chics", 0);
    }

    /**
     * Has effect only if called before onBuildRequest copies the value into the body.
     */
    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetFavoritesChicsFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // For setPage(2) the body is {"page":2}.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // Each opt call returns null independently when its key is missing, so page and list can
        // be null separately.
        final Page page = BuilderUnit.build(PageBuilder.class,
                jsonObject.optJSONObject("page"));
        // The entries are built with ChicItemBuilder, matching the list type the listener expects.
        final List<ChicItem> chicList = (List<ChicItem>) BuilderUnit
                .build(ChicItemBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onGetFavoritesChicsFinished(response, page, chicList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Two nulls mark a failed call.
        mListener.onGetFavoritesChicsFinished(response, null, null);
    }
}
