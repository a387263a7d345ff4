/*
 * Signs a user in with a login and password and, on success, makes the returned session the app's
 * current one. The response body is parsed into a Session. The config, HTTP and message managers
 * held by the application are then updated before the listener is told. On failure the listener
 * gets a null session and no shared state changes.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.SessionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 登录
 */
public class SignInRequest extends BaseRequest {

    private String mLogin;

    private String mPassword;

    private OnSignInFinishedListener mListener;

    public SignInRequest() {
        super("/api/v3/sign_in", 1);
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setListener(OnSignInFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonUser = new JSONObject();
        // Credentials are nested under "user", unlike the reset-password request, which sends its
        // values at the top level.
        jsonUser.put("login", mLogin);
        jsonUser.put("password", mPassword);
        jsonRequest.put("user", jsonUser);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not JSON throws here, before any manager is touched, so stored state
        // stays as it was.
        JSONObject jsonResponse = new JSONObject(response.getBody());

        Session session = BuilderUnit.build(SessionBuilder.class, jsonResponse);

        // The session and logged-in flag are stored, default headers rebuilt and messaging logged
        // in before the listener runs, so the listener already sees the signed-in state.
        GardaFenApplication.getConfigManager().setSession(session);
        GardaFenApplication.getConfigManager().setLogined(true);
        GardaFenApplication.getHttpManager().initDefaultHeaders();
        GardaFenApplication.getMessageManager().login();

        mListener.onSignInFinished(response, session);
    }

    @Override
    public void onRequestFailed(Response response) {
        // No shared state is written on failure, only the null session is reported.
        mListener.onSignInFinished(response, null);
    }

    public interface OnSignInFinishedListener {
        void onSignInFinished(Response response, Session session);
    }
}
