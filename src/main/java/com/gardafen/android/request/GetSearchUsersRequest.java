/*
 * Runs a paged keyword search in the "user" channel of the shared explore result endpoint and
 * returns user summaries. Page, keyword and listener are set before the request runs. The base
 * class reads the parameters from onBuildRequest and reports back through one of the two hooks.
 * Both hooks forward to the listener, with null page and list on failure.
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

public class GetSearchUsersRequest extends BaseRequest {

    /**
     * Used without a null check by both result hooks, so it has to be set before completion.
     */
    private GetSearchUsersRequest.OnGetSearchUsersFinishedListener mListener;
    /**
     * Stays 0 unless setPage is called, and 0 is then what the server receives.
     */
    private int mPage;
    private String mKeyword;

    public GetSearchUsersRequest () {
        super("/api/v3/explore/result/single", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setListener(GetSearchUsersRequest.OnGetSearchUsersFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject result = new JSONObject();
        // The channel value is the only thing that makes this request differ from the other
        // searches on the same path.
        result.put("channel", "user");
        result.put("page", mPage);
        // If no keyword was set, JSONObject.put removes "q" rather than storing a null.
        result.put("q", mKeyword);
        return result;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException for a body that is not a JSON object, skipping the listener.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // A missing or non-array "entries" becomes null via optJSONArray before it is built.
        List<UserItem> userList = BuilderUnit.build(UserItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetSearchUsersFinished(response, page, userList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetSearchUsersFinished(response, null, null);
    }

    public interface OnGetSearchUsersFinishedListener {
        public void onGetSearchUsersFinished(Response response, Page page, List<UserItem> userList);
    }
}
