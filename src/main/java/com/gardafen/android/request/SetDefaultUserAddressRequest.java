/*
 * Marks the address with the given id as the user's default. All the information is in the path,
 * so the body is an empty JSON object. Both outcomes pass the raw response to the listener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 设为默认地址
 */
public class SetDefaultUserAddressRequest extends BaseRequest {

    private OnSetDefaultUserAddressFinishedListener mListener;

    public SetDefaultUserAddressRequest(int id) {
        // %d formats the int id directly; 42 gives "/api/v3/user/addresses/42/set_default".
        super(String.format("/api/v3/user/addresses/%d/set_default", id),
                1);
    }

    public void setListener(OnSetDefaultUserAddressFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // An empty object is returned rather than null, because the path already names the
        // address.
        JSONObject jsonRequest = new JSONObject();
        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        mListener.onSetDefaultUserAddressFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onSetDefaultUserAddressFinished(response);
    }

    public interface OnSetDefaultUserAddressFinishedListener {
        void onSetDefaultUserAddressFinished(Response response);
    }
}
