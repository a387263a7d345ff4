/*
 * Registers this device's push token with the server. The body always names the platform as
 * "android" alongside the token from setToken. Both outcomes pass only the raw response to the
 * listener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 UpdateDeviceToken
 */
public class UpdateDeviceTokenRequest extends BaseRequest {

    private String mToken;

    /**
     * Both callbacks use it without a null check, so it must be set before the request completes.
     */
    private OnUpdateDeviceTokenFinishedListener mListener;

    public UpdateDeviceTokenRequest() {
        super("/api/v3/user/update_device_token", 1);
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setListener(OnUpdateDeviceTokenFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        // The platform value is fixed in code, so it is sent even when no token was set.
        jsonRequest.put("device", "android");
        // A null token removes the key, leaving only "device" in the body.
        jsonRequest.put("token", mToken);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        mListener.onUpdateDeviceTokenFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onUpdateDeviceTokenFinished(response);
    }

    public interface OnUpdateDeviceTokenFinishedListener {
        void onUpdateDeviceTokenFinished(Response response);
    }
}
