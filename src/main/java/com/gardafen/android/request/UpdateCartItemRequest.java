/*
 * Changes one cart item, named by the id in the path, to a given sku and amount. Both ints go at
 * the top level of the body. On success the response body is parsed into a Sku for the listener;
 * on failure the listener gets null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.Sku;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.SkuBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 更新购物车条目
 */
public class UpdateCartItemRequest extends BaseRequest {

    private int mSkuId;

    /**
     * Sent as given, with no range check here; if left unset it goes out as 0.
     */
    private int mAmount;

    private OnUpdateCartItemFinishedListener mListener;

    public UpdateCartItemRequest(int id) {
        // The path id names the cart item, which is separate from the sku id sent in the body.
        super(String.format("/api/v3/cart/items/%d/update", id), 1);
    }

    public void setSkuId(int skuId) {
        mSkuId = skuId;
    }

    public void setAmount(int amount) {
        mAmount = amount;
    }

    public void setListener(OnUpdateCartItemFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("sku_id", mSkuId);
        jsonRequest.put("amount", mAmount);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response.getBody());

        // A parsing error throws here before the listener runs, so the listener is not called at
        // all in that case.
        Sku sku = BuilderUnit.build(SkuBuilder.class, jsonResponse);

        mListener.onUpdateCartItemFinished(response, sku);
    }

    @Override
    public void onRequestFailed(Response response) {
        // A null sku tells the listener the update did not produce a result.
        mListener.onUpdateCartItemFinished(response, null);
    }

    public interface OnUpdateCartItemFinishedListener {
        void onUpdateCartItemFinished(Response response, Sku sku);
    }
}
