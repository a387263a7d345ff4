/*
 * Fetches the current user's addresses from a fixed path and delivers them as a list. It sends no
 * parameters of its own. The body is parsed as a top-level array, which is then built into Address
 * objects. Failure reports a null list.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.AddressBuilder;
import com.gardafen.android.builder.BuilderUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetUserAddressesRequest extends BaseRequest {

    /**
     * Called from both hooks without a null check, so it must be set before the request finishes.
     */
    private OnGetUserAddressesFinishedListener mListener;

    public GetUserAddressesRequest() {
        super("/api/v3/user/addresses", 0);
    }

    public void setListener(OnGetUserAddressesFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Unlike the paged requests, the body must be a bare JSON array, not an object with page
        // and entries, so no page info exists. A body that is not an array throws JSONException.
        JSONArray resultObj = new JSONArray(response.getBody());
        List<Address> addressList = BuilderUnit.build(AddressBuilder.class, resultObj);
        mListener.onGetUserAddressesFinished(response, addressList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The list is null on failure, so listeners must tell it apart from an empty result.
        mListener.onGetUserAddressesFinished(response, null);
    }

    public interface OnGetUserAddressesFinishedListener {
        public void onGetUserAddressesFinished(Response response, List<Address> addressList);
    }
}
