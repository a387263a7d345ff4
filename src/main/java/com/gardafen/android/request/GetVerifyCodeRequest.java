/*
 * Asks /api/v3/get_verify_code to issue a verification code for a phone number using a named
 * template. Only the Response reaches the listener, through the same method on success and
 * failure, so the caller must inspect the Response to tell the two apart.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeRequest extends BaseRequest {
    /**
     * String constants offered to callers. This class never reads them itself, and setTemplate
     * accepts any string.
     */
    public final static String BIND_MOBILE_PHONE = "bind";
    public final static String RESET_PASSWORD = "reset_password";

    public GetVerifyCodeRequest() {
        super("/api/v3/get_verify_code", 1);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setTemplate(String template) {
        mTemplate = template;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        // If phone or template is null, put drops that key instead of sending a null value.
        paramObject.put("mobile_phone", mPhone);
        paramObject.put("template", mTemplate);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body is not parsed, so a success reply needs no particular format.
        mListener.onGetVerifyCodeFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetVerifyCodeFinished(response);
    }

    public void setListener(OnGetVerifyCodeFinishedListener listener) {
        mListener = listener;
    }

    private String mPhone;
    private String mTemplate;
    private OnGetVerifyCodeFinishedListener mListener;

    public interface OnGetVerifyCodeFinishedListener {
        void onGetVerifyCodeFinished(Response response);
    }
}
