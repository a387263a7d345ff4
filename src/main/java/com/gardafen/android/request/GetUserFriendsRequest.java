/*
 * Requests the friends list from the fixed path /api/v3/user/friends without parameters, turns the
 * response body into a list of User objects through UserBuilder, and passes the result to the one
 * registered listener. Success and failure end in the same callback, and a null list marks the
 * failure path.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.User;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.UserBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserFriendsRequest extends BaseRequest {
    public GetUserFriendsRequest() {
        super("/api/v3/user/friends", 0);
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // No parameters are needed. An empty object is still returned rather than null.
        JSONObject paramObject = new JSONObject();
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body must be a top-level JSON array. An object or malformed text makes this
        // constructor throw JSONException, and then the listener is not reached.
        JSONArray resultObject = new JSONArray(response.getBody());
        List<User> friends = BuilderUnit.build(UserBuilder.class, resultObject);
        // setListener must have run before either callback, since both dereference mListener
        // directly.
        mListener.onGetUserFriendsFinished(response, friends);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserFriendsFinished(response, null);
    }

    public void setListener(OnGetUserFriendsFinishedListener listener) {
        mListener = listener;
    }

    private OnGetUserFriendsFinishedListener mListener;

    public interface OnGetUserFriendsFinishedListener {
        void onGetUserFriendsFinished(Response response, List<User> friends);
    }
}
