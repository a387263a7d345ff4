/*
 * Base type for the API calls. It stores the endpoint path and an HTTP method code, and send hands
 * the request to the application's HTTP manager. Subclasses override the three hooks to supply the
 * JSON arguments and to receive the response.
 */
package com.gardafen.android.request;

import android.content.Context;

import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {

	private String mApiType;
	private int mHttpMethod;

	public BaseRequest(String apiType, int httpMethod) {
		mApiType = apiType;
		mHttpMethod = httpMethod;
	}

	public String getApiType() {
		return mApiType;
	}

	public int getHttpMethod() {
		return mHttpMethod;
	}

	public void send(Context context) {
		GardaFenApplication.getHttpManager().send(context, this);
	}

	public JSONObject onBuildRequest() throws JSONException {
		return null;
	}

	public void onRequestSuccess(Response response) throws JSONException {

	}

	public void onRequestFailed(Response response) {

	}

}
