/*
 * Fetches the profile of a single user. The id is placed in the path, and no parameters are
 * supplied. The whole response body is built into one UserDetail. The listener receives it on
 * success and null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserDetail;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.UserDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailRequest extends BaseRequest {

    /**
     * Used unchecked in both hooks, so it must be set before completion.
     */
    private OnGetUserDetailFinishedListener mListener;

    public GetUserDetailRequest(String uid) {
        // For example, uid "42" yields "/api/v3/users/42". A null id is formatted as the text
        // "null".
        super(String.format("/api/v3/users/%s", uid), 0);
    }

    public void setListener(OnGetUserDetailFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The whole body must be a JSON object, or JSONException is thrown before the listener
        // runs.
        JSONObject resultObj = new JSONObject(response.getBody());
        UserDetail userDetail = BuilderUnit.build(UserDetailBuilder.class, resultObj);
        mListener.onGetUserDetailFinished(response, userDetail);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserDetailFinished(response, null);
    }

    public interface OnGetUserDetailFinishedListener {
        public void onGetUserDetailFinished(Response response, UserDetail userDetail);
    }
}
