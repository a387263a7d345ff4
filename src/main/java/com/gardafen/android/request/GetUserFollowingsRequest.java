/*
 * Retrieves one page of the users a given user follows. The id is fixed into the path by the
 * constructor, and only the page number is sent as a parameter. The response's "page" and
 * "entries" are built into a Page and a UserItem list. Both are handed to the listener on success,
 * and failure passes nulls.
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

public class GetUserFollowingsRequest extends BaseRequest {

    /**
     * Both hooks call this without a null check, so it has to be set first.
     */
    private OnGetUserFollowingsFinishedListener mListener;
    private int mPage;

    public GetUserFollowingsRequest(String uid) {
        // For example, uid "42" gives "/api/v3/users/42/followings". A null id is written as
        // "null".
        super(String.format("/api/v3/users/%s/followings", uid), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserFollowingsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Sends 0 when setPage was never called, since the field is an int.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException if the body is not a JSON object, so no callback happens.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // optJSONArray passes null to the builder when "entries" is missing or not an array.
        List<UserItem> userList = BuilderUnit.build(UserItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserFollowingsFinished(response, page, userList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserFollowingsFinished(response, null, null);
    }

    public interface OnGetUserFollowingsFinishedListener {
        public void onGetUserFollowingsFinished(Response response, Page page, List<UserItem> userList);
    }
}
