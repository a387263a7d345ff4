/*
 * Creates an order from cart items. onBuildRequest turns the SKU list into a cart_items array plus
 * the address id, and a successful response body is parsed into an OrderCreate that goes to the
 * listener. It posts to the same endpoint as CreateOrderDirectRequest, but sends cart item ids
 * instead of a sku_id and amount. On failure the listener gets a null OrderCreate.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderCreate;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Sku;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderCreateBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderCartRequest extends BaseRequest {

	private List<Sku> mSkuList;
	private int mAddressId;
	private OnCreateOrderCartFinishedListener mListener;

	public CreateOrderCartRequest() {
		super("/api/v3/user/orders/create", 1);
	}

	public void setAddressId(int addressId) {
		mAddressId = addressId;
	}

	public void setSkuList(List<Sku> skuList) {
		mSkuList = skuList;
	}

	public void setListener(OnCreateOrderCartFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();
		JSONArray cardItems = new JSONArray();

		// setSkuList must be called before building the body. Two SKUs give two entries, and an
		// empty list sends an empty cart_items array.
		for (int i = 0; i < mSkuList.size(); i++) {

			Sku sku = mSkuList.get(i);
			JSONObject cardItem = new JSONObject();
			// Each entry uses the SKU's cart item id, not its SKU id, together with its two
			// service flags.
			cardItem.put("id", sku.getCartItemId());
			cardItem.put("insure_service", sku.isInsureService());
			cardItem.put("identify_service", sku.isIdentifyService());

			cardItems.put(cardItem);

		}

		args.put("cart_items", cardItems);
		args.put("address_id", mAddressId);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {

		// A body that is not a JSON object throws JSONException, and then the listener is not
		// reached.
		JSONObject json = new JSONObject(response.getBody());

		OrderCreate orderCreate = BuilderUnit.build(OrderCreateBuilder.class, json);

		mListener.onCreateOrderCartFinished(response, orderCreate);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCreateOrderCartFinished(response, null);
	}

	public interface OnCreateOrderCartFinishedListener {

		public void onCreateOrderCartFinished(Response response, OrderCreate orderCreate);
	}

}
