/*
 * Ends the current session on the server and, on success, clears it locally. The body is empty.
 * Success logs out of messaging, replaces the stored session with an empty one, clears the
 * logged-in flag and removes the default headers. Failure leaves all of that untouched.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 退出登录
 */
public class SignOutRequest extends BaseRequest {

    private OnSignOutFinishedListener mListener;

    public SignOutRequest() {
        super("/api/v3/sign_out", 1);
    }

    public void setListener(OnSignOutFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        GardaFenApplication.getMessageManager().logout();
        // A new empty Session replaces the old one rather than null, so later reads of the stored
        // session still get an object.
        GardaFenApplication.getConfigManager().setSession(new Session());
        GardaFenApplication.getConfigManager().setLogined(false);
        GardaFenApplication.getHttpManager().removeDefaultHeaders();

        mListener.onSignOutFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Local state is kept on failure, so the user still counts as logged in if the server call
        // fails.
        mListener.onSignOutFinished(response);
    }

    public interface OnSignOutFinishedListener {
        void onSignOutFinished(Response response);
    }
}
