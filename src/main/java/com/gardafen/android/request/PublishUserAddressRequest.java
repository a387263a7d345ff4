/*
 * Creates a shipping address for the current user from an Address object. onBuildRequest copies
 * the recipient, phone, postcode, street text and three region ids into an "address" object.
 * Success and failure both hand the raw response to the listener without reading its body.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 用户创建地址
 */
public class PublishUserAddressRequest extends BaseRequest {

    /**
     * Must be set before onBuildRequest, which reads it and its region info without null checks.
     */
    private Address mAddress;

    private OnPublishUserAddressFinishedListener mListener;

    public PublishUserAddressRequest() {
        super("/api/v3/user/addresses/create", 1);
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public void setListener(OnPublishUserAddressFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();

        JSONObject jsonAddress = new JSONObject();
        // Client names differ from the server keys: the recipient goes out as "name" and the phone
        // as "mobile_phone".
        jsonAddress.put("name", mAddress.getRecipient());
        jsonAddress.put("mobile_phone", mAddress.getPhone());
        jsonAddress.put("postcode", mAddress.getPostcode());
        jsonAddress.put("address", mAddress.getAddress());
        // Province, city and district ids all come from the same region info object, fetched again
        // for each key.
        jsonAddress.put("province_id", mAddress.getRegionInfo().getProvinceId());
        jsonAddress.put("city_id", mAddress.getRegionInfo().getCityId());
        jsonAddress.put("district_id", mAddress.getRegionInfo().getDistrictId());

        jsonRequest.put("address", jsonAddress);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // No new address is parsed from the body, so callers that need the stored record must load
        // it separately.
        mListener.onPublishUserAddressFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onPublishUserAddressFinished(response);
    }

    public interface OnPublishUserAddressFinishedListener {
        void onPublishUserAddressFinished(Response response);
    }
}
