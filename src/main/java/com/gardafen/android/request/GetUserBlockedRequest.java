/*
 * Retrieves one page of the users the current user has blocked. The page number is sent as the
 * only parameter. The "page" and "entries" fields of the response are built into a Page and a list
 * of full User objects. Both outcomes reach the listener, with nulls on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.User;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.PageBuilder;
import com.gardafen.android.builder.UserBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserBlockedRequest extends BaseRequest {

    /**
     * Both hooks call this without a null check, so it has to be set before the response arrives.
     */
    private OnGetUserBlockedFinishedListener mListener;
    /**
     * Stays 0 unless setPage is called, so 0 is sent as the default page.
     */
    private int mPage;

    public GetUserBlockedRequest() {
        super("/api/v3/user/blocked", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserBlockedFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The page is the only parameter, so the parameter object is {"page": n}.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException before any callback.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // Entries are built with UserBuilder into User objects, not the UserItem summaries used by
        // the follower and search lists.
        List<User> userList = BuilderUnit.build(UserBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserBlockedFinished(response, page, userList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserBlockedFinished(response, null, null);
    }

    public interface OnGetUserBlockedFinishedListener {
        public void onGetUserBlockedFinished(Response response, Page page, List<User> userList);
    }
}
