/*
 * Asks for delivery fee options for a set of cart items shipped to one address. The caller
 * supplies cart item ids and an address id, and onBuildRequest turns them into a JSON array and an
 * int. The reply is read as a top-level JSON array, built into OrderDelivery objects and handed to
 * the listener. The listener gets null on failure.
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

public class GetDeliveryFeeCartRequest extends BaseRequest {

    public interface OnGetDeliveryFeeCartFinishedListener {
        public void onGetDeliveryFeeCartFinished(Response response,
                List<OrderDelivery> deliveryList);
    }

    /**
     * Must be non-null before the body is built, because onBuildRequest calls size() on it
     * directly.
     */
    private List<Integer> mCartItemIds;
    private int mAddressId;
    private OnGetDeliveryFeeCartFinishedListener mListener;

    public GetDeliveryFeeCartRequest() {
        // Uses the same path and second constructor argument as GetDeliveryFeeDirectRequest; the
        // two classes differ only in the body fields they send.
        super("/api/v3/user/orders/delivery_fee", 1);
    }

    /**
     * The list is stored as given and is read when the body is built, so changes made before then
     * are sent.
     */
    public void setCartItemIds(List<Integer> cartItemIds) {
        mCartItemIds = cartItemIds;
    }

    public void setAddressId(int addressId) {
        mAddressId = addressId;
    }

    public void setListener(OnGetDeliveryFeeCartFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        final JSONArray cartItemIds = new JSONArray();
        // Each Integer is unboxed with intValue(), so a null element throws NullPointerException;
        // for ids [3, 7] and address 5 the body is {"cart_item_ids":[3,7],"address_id":5}.
        for (int i = 0; i < mCartItemIds.size(); i++) {
            cartItemIds.put(mCartItemIds.get(i).intValue());
        }
        jsonObject.put("cart_item_ids", cartItemIds);
        jsonObject.put("address_id", mAddressId);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // The reply must be a JSON array at the top level; an object body makes this constructor
        // throw JSONException.
        final JSONArray jsonArray = new JSONArray(response.getBody());
        final List<OrderDelivery> deliveryList = (List<OrderDelivery>) BuilderUnit
                .build(OrderDeliveryBuilder.class, jsonArray);
        mListener.onGetDeliveryFeeCartFinished(response, deliveryList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // A null list marks the failure for the listener.
        mListener.onGetDeliveryFeeCartFinished(response, null);
    }
}
