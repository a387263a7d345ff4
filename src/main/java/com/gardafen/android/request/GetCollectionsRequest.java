/*
 * Lists collections one page at a time. The caller chooses the page with setPage, and
 * onBuildRequest writes it into the body. The success callback parses the reply's "page" object
 * into Page and its "entries" array into CollectionItem objects, then passes both with the
 * Response. The failure callback passes two nulls.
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

public class GetCollectionsRequest extends BaseRequest {

    public interface OnGetCollectionsFinishedListener {
        public void onGetCollectionsFinished(Response response, Page page,
                List<CollectionItem> collectionList);
    }

    /**
     * Defaults to 0 when setPage is never called, and that 0 is then sent as the page.
     */
    private int mPage;
    private OnGetCollectionsFinishedListener mListener;

    public GetCollectionsRequest() {
        super("/api/v3/collections", 0);
    }

    /**
     * Must precede body building to have an effect, because onBuildRequest reads the field at that
     * time.
     */
    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetCollectionsFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // For setPage(3) the body is {"page":3}.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONObject returns null for a missing or non-object "page", and optJSONArray does the
        // same for "entries".
        final Page page = BuilderUnit.build(PageBuilder.class,
                jsonObject.optJSONObject("page"));
        final List<CollectionItem> collectionList = (List<CollectionItem>) BuilderUnit
                .build(CollectionItemBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onGetCollectionsFinished(response, page, collectionList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The Response is passed through on failure while both results are null.
        mListener.onGetCollectionsFinished(response, null, null);
    }
}
