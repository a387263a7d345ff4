/*
 * Creates an order straight from one SKU without the cart. It sends sku_id, amount, address_id and
 * the two service flags to the same order-create endpoint that CreateOrderCartRequest uses. A
 * success body is parsed into an OrderCreate through BuilderUnit and OrderCreateBuilder; a failure
 * passes null, so the listener must check for it.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderCreate;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderCreateBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderDirectRequest extends BaseRequest {

	private int mSkuId;
	private int mAmount;
	private int mAddressId;
	private boolean mInsureService;
	private boolean mIdentifyService;
	private OnCreateOrderDirectFinishedListener mListener;

	public CreateOrderDirectRequest() {
		super("/api/v3/user/orders/create", 1);
	}

	public void setSkuId(int skuId) {
		mSkuId = skuId;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public void setAddressId(int addressId) {
		mAddressId = addressId;
	}

	public void setInsureService(boolean insureService) {
		mInsureService = insureService;
	}

	public void setIdentifyService(boolean identifyService) {
		mIdentifyService = identifyService;
	}

	public void setListener(OnCreateOrderDirectFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		// Fields that were never set go out as defaults: 0 for the ids and the amount, false for
		// both services.
		args.put("sku_id", mSkuId);
		args.put("amount", mAmount);
		args.put("address_id", mAddressId);
		args.put("insure_service", mInsureService);
		args.put("identify_service", mIdentifyService);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {

		// If the body is not a JSON object, JSONException is thrown and the listener is not
		// reached.
		JSONObject json = new JSONObject(response.getBody());

		OrderCreate orderCreate = BuilderUnit.build(OrderCreateBuilder.class, json);

		// Both callbacks call the listener without a null check, so setListener must come before
		// send.
		mListener.onCreateOrderDirectFinished(response, orderCreate);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCreateOrderDirectFinished(response, null);
	}

	public interface OnCreateOrderDirectFinishedListener {
		public void onCreateOrderDirectFinished(Response response, OrderCreate orderCreate);
	}

}
