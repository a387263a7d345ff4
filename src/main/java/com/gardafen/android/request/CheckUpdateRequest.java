/*
 * Asks the update endpoint about a version string, tagged with device android. On success the
 * response body is parsed into a VersionInfo through BuilderUnit and VersionInfoBuilder. On
 * failure the listener gets a null VersionInfo, so it must check for null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.VersionInfo;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.VersionInfoBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateRequest extends BaseRequest {

	private String mVersion;
	private OnCheckUpdateFinishedListener mListener;

	public CheckUpdateRequest() {
		super("/api/v3/check_updates", 1);
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setListener(OnCheckUpdateFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		args.put("device", "android");
		// A null version leaves the v key out, since JSONObject.put with a null value removes the
		// name.
		args.put("v", mVersion);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		// A body that is not a JSON object throws JSONException here, and then the listener is not
		// called.
		JSONObject json = new JSONObject(response.getBody());

		VersionInfo versionInfo = BuilderUnit.build(VersionInfoBuilder.class, json);

		mListener.onCheckUpdateFinished(response, versionInfo);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onCheckUpdateFinished(response, null);
	}

	public interface OnCheckUpdateFinishedListener {

		public void onCheckUpdateFinished(Response response, VersionInfo versionInfo);
	}

}
