/*
 * Prepares checkout for a set of cart items: the stored id list is sent as a JSON array to
 * /api/v3/prepay/cart. The reply yields a shipping Address and a list of SkuGroup, and both go to
 * the listener, or two nulls on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.builder.AddressBuilder;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.SkuGroupBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepayCartRequest extends BaseRequest {
    public PrepayCartRequest() {
        super("/api/v3/prepay/cart", 1);
    }

    /**
     * The list is kept by reference, so changes the caller makes before the parameters are built
     * still affect the ids sent.
     */
    public void setCartItemIds(List<Integer> cartItemIds) {
        mCartItemIds = cartItemIds;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        JSONArray cartsObject = new JSONArray();
        // Precondition: setCartItemIds must have been given a non-null list. Each element is
        // unboxed, so a null element throws NullPointerException. Ids [3, 7] produce
        // {"cart_item_ids":[3,7]}, and an empty list sends an empty array.
        for (int index = 0; index < mCartItemIds.size(); index++) {
            cartsObject.put(mCartItemIds.get(index).intValue());
        }
        paramObject.put("cart_item_ids", cartsObject);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // A missing "address" key yields null, which AddressBuilder then receives.
        Address address = BuilderUnit.build(AddressBuilder.class, resultObject.optJSONObject("address"));
        List<SkuGroup> carts = BuilderUnit.build(SkuGroupBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onPrepayCartFinished(response, address, carts);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure reports null for both address and groups.
        mListener.onPrepayCartFinished(response, null, null);
    }

    public void setListener(OnPrepayCartFinishedListener listener) {
        mListener = listener;
    }

    private List<Integer> mCartItemIds;
    private OnPrepayCartFinishedListener mListener;

    public interface OnPrepayCartFinishedListener {
        void onPrepayCartFinished(Response response, Address address, List<SkuGroup> carts);
    }
}
