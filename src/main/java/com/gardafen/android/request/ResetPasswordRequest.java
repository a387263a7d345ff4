/*
 * Resets an account password using the phone number, the new password and a captcha. All three go
 * at the top level of the JSON body rather than nested. The listener gets the raw response however
 * the request ends.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 重置密码
 */
public class ResetPasswordRequest extends BaseRequest {

    private String mPhone;

    private String mPassword;

    private String mCaptcha;

    private OnResetPasswordFinishedListener mListener;

    public ResetPasswordRequest() {
        super("/api/v3/user/reset_password", 1);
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

    public void setListener(OnResetPasswordFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        // Any of the three values left null is dropped from the body by org.json instead of being
        // sent as null.
        jsonRequest.put("mobile_phone", mPhone);
        jsonRequest.put("password", mPassword);
        jsonRequest.put("captcha", mCaptcha);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Nothing is stored locally on success, so the app's login state stays as it was.
        mListener.onResetPasswordFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure and success call the same method, so the listener must inspect the response to
        // tell them apart.
        mListener.onResetPasswordFinished(response);
    }

    public interface OnResetPasswordFinishedListener {
        void onResetPasswordFinished(Response response);
    }
}
