/*
 * Sends an add-to-cart call for one SKU and quantity, and hands the response back through
 * OnAddToCartFinishedListener on both success and failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToCartRequest extends BaseRequest {

	private int mSkuId;
	private int mAmount;
	private OnAddToCartFinishedListener mListener;

	public AddToCartRequest() {
		super("/api/v3/cart/add_to_cart", 1);
	}

	public void setSkuId(int skuId) {
		mSkuId = skuId;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public void setListener(OnAddToCartFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		// If the setters were never called, the ids and the amount go out as 0, since int fields
		// default to zero.
		args.put("sku_id", mSkuId);
		args.put("amount", mAmount);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// The listener must be set before send, because both callbacks call it without a null
		// check.
		mListener.onAddToCartFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onAddToCartFinished(response);
	}

	public interface OnAddToCartFinishedListener {
		public void onAddToCartFinished(Response response);
	}

}
