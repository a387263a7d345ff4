/*
 * Sends an edited shipping address for the address whose id is formatted into the endpoint path;
 * id 12 gives /api/v3/user/addresses/12/update. onBuildRequest copies the Address set through
 * setAddress into an "address" object, taking the region ids from its RegionInfo. Both outcomes go
 * to one listener method with the raw Response.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Address;
import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserAddressRequest extends BaseRequest {
	
	private Address mAddress;
	
	private OnUpdateUserAddressFinishedListener mListener;
	
	public UpdateUserAddressRequest(int addressId) {
		super(String.format("/api/v3/user/addresses/%d/update", addressId), 1);
	}
	
	public void setAddress(Address address) {
		mAddress = address;
	}
	
	public void setListener(OnUpdateUserAddressFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		// setAddress must run first: mAddress and its RegionInfo are dereferenced directly, so a
		// missing address or region throws before any JSON is returned.
		JSONObject jsonObject = new JSONObject();
		JSONObject addressObject = new JSONObject();
		
		addressObject.put("name", mAddress.getRecipient());
		addressObject.put("mobile_phone", mAddress.getPhone());
		addressObject.put("postcode", mAddress.getPostcode());
		addressObject.put("address", mAddress.getAddress());
		addressObject.put("province_id", mAddress.getRegionInfo().getProvinceId());
		addressObject.put("city_id", mAddress.getRegionInfo().getCityId());
		addressObject.put("district_id", mAddress.getRegionInfo().getDistrictId());
		
		jsonObject.put("address", addressObject);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		mListener.onUpdateUserAddressFinished(response);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onUpdateUserAddressFinished(response);
	}
	
	public interface OnUpdateUserAddressFinishedListener {
		public void onUpdateUserAddressFinished(Response response);
	}

}
