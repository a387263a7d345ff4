/*
 * Pages through a given user's collections. The user id is formatted into the path once, in the
 * constructor. After that only the page number varies between calls. On success the "page" and
 * "entries" fields are built into a Page and a CollectionItem list, and failure passes nulls to
 * the same listener.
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

public class GetUserCollectionsRequest extends BaseRequest {

    /**
     * Neither hook checks this for null, so it must be assigned before the request finishes.
     */
    private OnGetUserCollectionsFinishedListener mListener;
    private int mPage;

    public GetUserCollectionsRequest(String uid) {
        // Because the path is fixed here, a new request object is needed to list another user's
        // collections. For example, uid "7" gives "/api/v3/users/7/collections".
        super(String.format("/api/v3/users/%s/collections", uid), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserCollectionsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The page defaults to 0 when setPage has not been called.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException and bypasses the listener.
        JSONObject resultObj = new JSONObject(response.getBody());
        // optJSONObject turns a missing or non-object "page" into null before building.
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        List<CollectionItem> collectionList = BuilderUnit.build(CollectionItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserCollectionsFinished(response, page, collectionList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both values are null here, so listeners must null-check before reading them.
        mListener.onGetUserCollectionsFinished(response, null, null);
    }

    public interface OnGetUserCollectionsFinishedListener {
        public void onGetUserCollectionsFinished(Response response, Page page, List<CollectionItem> collectionList);
    }
}
