/*
 * Loads one page of the chics belonging to a given user. The user id is fixed into the path at
 * construction, and the page is sent as a parameter. The response's "page" and "entries" become a
 * Page and a ChicItem list for the listener, and failure yields nulls.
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

public class GetUserChicsRequest extends BaseRequest {

    /**
     * Dereferenced in both hooks, so setListener must come before the request completes.
     */
    private OnGetUserChicsFinishedListener mListener;
    private int mPage;

    public GetUserChicsRequest(String uid) {
        // The id is inserted with %s, so "42" gives "/api/v3/users/42/chics", and a null id
        // becomes the text "null" in the path.
        super(String.format("/api/v3/users/%s/chics", uid), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserChicsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // An unset page is sent as 0, because the field is a plain int.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Parsing throws JSONException if the body is not a JSON object, and the listener is not
        // called.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // optJSONArray returns null when "entries" is missing or not an array, and the builder
        // gets that null.
        List<ChicItem> chicList = BuilderUnit.build(ChicItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserChicsFinished(response, page, chicList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserChicsFinished(response, null, null);
    }

    public interface OnGetUserChicsFinishedListener {
        public void onGetUserChicsFinished(Response response, Page page, List<ChicItem> chicList);
    }
}
