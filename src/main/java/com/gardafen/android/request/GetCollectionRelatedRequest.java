/*
 * Fetches one page of collections related to a given collection. The collection id goes into the
 * path, and the page number goes into the body. The reply is split into Page metadata from "page"
 * and a list of CollectionItem from "entries", and both reach the listener in a single call. On
 * failure both are null.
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

public class GetCollectionRelatedRequest extends BaseRequest {

    public interface OnGetCollectionRelatedFinishedListener {
        public void onGetCollectionRelatedFinished(Response response,
                Page page, List<CollectionItem> collectionList);
    }

    /**
     * Copied into the request body by onBuildRequest; it stays 0 if setPage is never called.
     */
    private int mPage;
    private OnGetCollectionRelatedFinishedListener mListener;

    public GetCollectionRelatedRequest(int collectionId) {
        // Id 7 gives "/api/v3/collections/7/related".
        super(String.format("/api/v3/collections/%d/related", collectionId), 0);
    }

    /**
     * Only affects the request if called before onBuildRequest, since the value is read there.
     */
    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetCollectionRelatedFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // The page is always sent, even when it is 0.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // "page" and "entries" are read independently; either can be null if its key is missing or
        // has the wrong JSON type.
        final Page page = BuilderUnit.build(PageBuilder.class,
                jsonObject.optJSONObject("page"));
        final List<CollectionItem> collectionList = (List<CollectionItem>) BuilderUnit
                .build(CollectionItemBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onGetCollectionRelatedFinished(response, page, collectionList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both page and list are null so the listener can tell failure from a parsed reply.
        mListener.onGetCollectionRelatedFinished(response, null, null);
    }
}
