/*
 * Reads the raw profile at /api/v3/user/profile/raw and reports a UserRaw built from the whole
 * response object, or null on failure. The class has no onBuildRequest of its own, so its
 * parameters come from BaseRequest's version.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.UserRaw;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.UserRawBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRawRequest extends BaseRequest {
    public GetUserRawRequest() {
        super("/api/v3/user/profile/raw", 0);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException here, so the listener is not
        // called on that path.
        JSONObject resultObject = new JSONObject(response.getBody());
        UserRaw userRaw = BuilderUnit.build(UserRawBuilder.class, resultObject);
        mListener.onGetUserRawFinished(response, userRaw);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The listener must already be set, since this call dereferences it without a check.
        mListener.onGetUserRawFinished(response, null);
    }

    public void setListener(OnGetUserRawFinishedListener listener) {
        mListener = listener;
    }

    private OnGetUserRawFinishedListener mListener;

    public interface OnGetUserRawFinishedListener {
        void onGetUserRawFinished(Response response, UserRaw userRaw);
    }
}
