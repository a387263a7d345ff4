/*
 * Prepares checkout for a single item bought directly, sending its item id, sku id and amount to
 * /api/v3/prepay/direct. The reply has the same shape as the cart variant: an "address" object and
 * an "entries" array built into an Address and a list of SkuGroup. The listener gets both, or
 * nulls on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.builder.AddressBuilder;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.SkuGroupBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepayDirectRequest extends BaseRequest {
    public PrepayDirectRequest() {
        super("/api/v3/prepay/direct", 1);
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public void setSkuId(int skuId) {
        mSkuId = skuId;
    }

    /**
     * The amount is stored as given. It is not range-checked here, and all three ints default to 0
     * when their setters are skipped.
     */
    public void setAmount(int amount) {
        mAmount = amount;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        // For example, item 10, sku 2 and amount 3 yield {"item_id":10,"sku_id":2,"amount":3}.
        paramObject.put("item_id", mItemId);
        paramObject.put("sku_id", mSkuId);
        paramObject.put("amount", mAmount);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // The opt getters return null for a missing key, so address or the entries list can be
        // null even on success.
        Address address = BuilderUnit.build(AddressBuilder.class, resultObject.optJSONObject("address"));
        List<SkuGroup> carts = BuilderUnit.build(SkuGroupBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onPrepayDirectFinished(response, address, carts);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both address and carts are null on this path.
        mListener.onPrepayDirectFinished(response, null, null);
    }

    public void setListener(OnPrepayDirectFinishedListener listener) {
        mListener = listener;
    }

    private int mItemId;
    private int mSkuId;
    private int mAmount;
    private OnPrepayDirectFinishedListener mListener;

    public interface OnPrepayDirectFinishedListener {
        void onPrepayDirectFinished(Response response, Address address, List<SkuGroup> carts);
    }
}
