/*
 * Registers a new account from a name, phone, password and captcha, and on success signs the user
 * straight in. The fields go under "user". The response body becomes a Session, which is stored
 * through the config manager, followed by the logged-in flag, default headers and messaging login,
 * as in sign-in. The listener gets that session, or null when the request fails.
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
 * @类功能说明 注册
 */
public class SignUpRequest extends BaseRequest {

    private String mName;

    private String mPhone;

    private String mPassword;

    private String mCaptcha;

    /**
     * Used without a null check on both outcomes, so it must be set first.
     */
    private OnSignUpFinishedListener mListener;

    public SignUpRequest() {
        super("/api/v3/sign_up", 1);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setCaptcha(String captcha) {
        mCaptcha = captcha;
    }

    public void setListener(OnSignUpFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonUser = new JSONObject();
        jsonUser.put("name", mName);
        // The phone goes out as "mobile_phone", the same key the reset-password request uses for
        // its top-level value.
        jsonUser.put("mobile_phone", mPhone);
        jsonUser.put("password", mPassword);
        jsonUser.put("captcha", mCaptcha);
        jsonRequest.put("user", jsonUser);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Parsing happens before any shared state is written, so a malformed body throws without
        // marking the user logged in.
        JSONObject jsonResponse = new JSONObject(response.getBody());

        Session session = BuilderUnit.build(SessionBuilder.class, jsonResponse);

        // These four steps run in the same order as in sign-in and social auth, so a change to one
        // flow likely belongs in all three.
        GardaFenApplication.getConfigManager().setSession(session);
        GardaFenApplication.getConfigManager().setLogined(true);
        GardaFenApplication.getHttpManager().initDefaultHeaders();
        GardaFenApplication.getMessageManager().login();

        mListener.onSignUpFinished(response, session);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure writes no shared state and reports a null session.
        mListener.onSignUpFinished(response, null);
    }

    public interface OnSignUpFinishedListener {
        void onSignUpFinished(Response response, Session session);
    }
}
