/*
 * Lists the user's favorite collections one page at a time. It works like the general collections
 * request, but uses a user-specific path. The page number set by setPage is sent in the body. The
 * reply's "page" and "entries" are parsed into Page and CollectionItem objects for one listener
 * call. A failed call delivers null for both.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CollectionItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesCollectionsRequest extends BaseRequest {

    public interface OnGetFavoritesCollectionsFinishedListener {
        public void onGetFavoritesCollectionsFinished(Response response,
                Page page, List<CollectionItem> collectionList);
    }

    /**
     * Sent as "page"; stays 0 if setPage is never called.
     */
    private int mPage;
    private OnGetFavoritesCollectionsFinishedListener mListener;

    public GetFavoritesCollectionsRequest() {
        // The path is fixed, so which user's favorites are returned is not set in this class.
        super("/api/v3/user/favs/collections", 0);
    }

    /**
     * Only values set before onBuildRequest reach the body.
     */
    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetFavoritesCollectionsFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // The page is always written, so 0 is sent when no page was chosen.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONObject gives null for a missing or non-object "page", and optJSONArray does the
        // same for "entries".
        final Page page = BuilderUnit.build(PageBuilder.class,
                jsonObject.optJSONObject("page"));
        final List<CollectionItem> collectionList = (List<CollectionItem>) BuilderUnit
                .build(CollectionItemBuilder.class, jsonObject.optJSONArray("entries"));
        // Page and list arrive together, so the listener can compare them in one place.
        mListener.onGetFavoritesCollectionsFinished(response, page, collectionList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both results are null so the listener can detect failure without inspecting the
        // Response.
        mListener.onGetFavoritesCollectionsFinished(response, null, null);
    }
}
