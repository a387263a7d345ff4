/*
 * Retrieves one page of the users who follow a given user. The id is formatted into the path at
 * construction, and the page is the single parameter. Success builds the response's "page" and
 * "entries" into a Page and a UserItem list for the listener. Failure passes nulls for both.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserItem;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.PageBuilder;
import com.gardafen.android.builder.UserItemBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFollowersRequest extends BaseRequest {

    /**
     * Dereferenced without a check in both hooks, so it must be set before the response returns.
     */
    private OnGetUserFollowersFinishedListener mListener;
    private int mPage;

    public GetUserFollowersRequest(String uid) {
        // For example, uid "42" gives "/api/v3/users/42/followers". A null id would appear as
        // "null".
        super(String.format("/api/v3/users/%s/followers", uid), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserFollowersFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The int page defaults to 0 when setPage was not called.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException, and the listener is not reached.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // Entries become UserItem summaries, while the blocked list builds full User objects.
        List<UserItem> userList = BuilderUnit.build(UserItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserFollowersFinished(response, page, userList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserFollowersFinished(response, null, null);
    }

    public interface OnGetUserFollowersFinishedListener {
        public void onGetUserFollowersFinished(Response response, Page page, List<UserItem> userList);
    }
}
