/*
 * Signs in through an external account, sending its uid, provider, access token, display name,
 * avatar and unionid. On success the response becomes a Session, which is stored and activated in
 * the same order as sign-in and sign-up, and the listener receives it. On failure the listener
 * gets null and nothing is stored.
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
 * @类功能说明 第三方登录
 */
public class SocialAuthRequest extends BaseRequest {

    private String mUid;

    private String mProvider;

    private String mAccessToken;

    private String mName;

    private String mAvatar;

    private String mUnionid;

    /**
     * Both callbacks call it without a null check, so it must be set before the request completes.
     */
    private OnSocialAuthFinishedListener mListener;

    public SocialAuthRequest() {
        super("/api/v3/social_auth", 1);
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setUnionid(String unionid) {
        mUnionid = unionid;
    }

    public void setListener(OnSocialAuthFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // All six fields sit at the top level, not under "user". Any field left null is removed by
        // org.json's put, so a value that was never set is simply absent from the body.
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("uid", mUid);
        jsonRequest.put("provider", mProvider);
        jsonRequest.put("access_token", mAccessToken);
        jsonRequest.put("name", mName);
        jsonRequest.put("avatar", mAvatar);
        jsonRequest.put("unionid", mUnionid);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not valid JSON throws here, before the session or logged-in flag is
        // written.
        JSONObject jsonResponse = new JSONObject(response.getBody());

        Session session = BuilderUnit.build(SessionBuilder.class, jsonResponse);

        // Stored before the listener is called, so the listener already sees the logged-in state,
        // the rebuilt default headers and the messaging login.
        GardaFenApplication.getConfigManager().setSession(session);
        GardaFenApplication.getConfigManager().setLogined(true);
        GardaFenApplication.getHttpManager().initDefaultHeaders();
        GardaFenApplication.getMessageManager().login();

        mListener.onSocialAuthFinished(response, session);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure leaves the stored session and logged-in flag as they were.
        mListener.onSocialAuthFinished(response, null);
    }

    public interface OnSocialAuthFinishedListener {
        void onSocialAuthFinished(Response response, Session session);
    }
}
