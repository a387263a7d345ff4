/*
 * Lists regions, narrowed by a type that decides which parent id goes into the request object. A
 * caller sets the type, the matching province or city id, and a listener. The success body is a
 * JSON array that RegionBuilder converts into a list of Region. On failure the listener gets null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Region;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.RegionBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRegionsRequest extends BaseRequest {

	private OnGetRegionsFinishedListener mListener;
	private int mRegionType;
	private int mProvinceId;
	private int mCityId;

	public GetRegionsRequest() {
		super("/api/v3/regions", 0);
	}

	public void setRegionType(int regionType) {
		mRegionType = regionType;
	}

	public void setProvinceId(int id) {
		mProvinceId = id;
	}

	public void setCityId(int id) {
		mCityId = id;
	}

	public void setListener(OnGetRegionsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		// At most one id is sent. With type 3 and city 42 the object is {"city_id":42}, even if a
		// province id was also set. Any other type, including the default 0, leaves the object
		// empty.
		JSONObject jsonObject = new JSONObject();

		// region type 2 filters by province, 3 by city
		if (mRegionType == 2) {
			jsonObject.put("province_id", mProvinceId);
		}
		else if (mRegionType == 3) {
			jsonObject.put("city_id", mCityId);
		}

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response.getBody());

		List<Region> regionList = BuilderUnit.build(RegionBuilder.class, jsonArray);

		mListener.onGetRegionsFinished(response, regionList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetRegionsFinished(response, null);
	}

	public interface OnGetRegionsFinishedListener {
		void onGetRegionsFinished(Response response, List<Region> regionList);
	}

}
