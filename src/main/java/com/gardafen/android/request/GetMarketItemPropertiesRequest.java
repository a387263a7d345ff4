/*
 * Lists the properties of one market item by its numeric id. Unlike the paged requests, it expects
 * the success body to be a bare JSON array, which PropertyBuilder turns into a list of Property
 * for the listener. A failure passes null as the list.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Property;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.PropertyBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMarketItemPropertiesRequest extends BaseRequest {

	private OnGetMarketItemPropertiesFinishedListener mListener;

	public GetMarketItemPropertiesRequest(int id) {
		super(String.format("/api/v3/market/items/%d/properties", id), 0);
	}

	public void setListener(OnGetMarketItemPropertiesFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// A body that is a JSON object rather than an array makes this constructor throw
		// JSONException before the listener is reached.
		JSONArray jsonArray = new JSONArray(response.getBody());

		List<Property> propertyList = BuilderUnit.build(PropertyBuilder.class, jsonArray);

		mListener.onGetMarketItemPropertiesFinished(response, propertyList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketItemPropertiesFinished(response, null);
	}

	public interface OnGetMarketItemPropertiesFinishedListener {
		void onGetMarketItemPropertiesFinished(Response response, List<Property> propertyList);
	}

}
