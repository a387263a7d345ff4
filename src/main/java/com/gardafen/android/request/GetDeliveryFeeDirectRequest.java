/*
 * Asks for delivery fee options for buying a single sku directly, shipped to one address. The sku
 * id and address id are stored by setters and written into the body by onBuildRequest. The reply
 * is parsed as a top-level JSON array of OrderDelivery for the listener. On failure the listener
 * is given null instead.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderDelivery;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderDeliveryBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeliveryFeeDirectRequest extends BaseRequest {

    public interface OnGetDeliveryFeeDirectFinishedListener {
        public void onGetDeliveryFeeDirectFinished(Response response,
                List<OrderDelivery> deliveryList);
    }

    private OnGetDeliveryFeeDirectFinishedListener mListener;
    /**
     * Defaults to 0 and is sent even if setAddressId is never called.
     */
    private int mAddressId;
    /**
     * Defaults to 0 and is sent as "sku_id" even when unset.
     */
    private int mSkuId;

    public GetDeliveryFeeDirectRequest() {
        // Shares its path with GetDeliveryFeeCartRequest; the server can only tell the two apart
        // by the body fields.
        super("/api/v3/user/orders/delivery_fee", 1);
    }

    public void setSkuId(int skuId) {
        mSkuId = skuId;
    }

    public void setAddressId(int addressId) {
        mAddressId = addressId;
    }

    public void setListener(OnGetDeliveryFeeDirectFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // For sku 9 and address 5 the body is {"sku_id":9,"address_id":5}.
        jsonObject.put("sku_id", mSkuId);
        jsonObject.put("address_id", mAddressId);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // The body must be a JSON array; a JSON object here makes the constructor throw
        // JSONException before the listener is reached.
        final JSONArray jsonArray = new JSONArray(response.getBody());
        final List<OrderDelivery> deliveryList = (List<OrderDelivery>) BuilderUnit
                .build(OrderDeliveryBuilder.class, jsonArray);
        mListener.onGetDeliveryFeeDirectFinished(response, deliveryList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The list is null, and the Response carries the failure details.
        mListener.onGetDeliveryFeeDirectFinished(response, null);
    }
}
