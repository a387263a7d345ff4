/*
 * Obtains an upload token without building any request object of its own. On success it reads the
 * body as a JSON object and passes its "upload_token" string to the listener.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQiNiuTokenRequest extends BaseRequest {

	private OnGetQiNiuTokenFinishedListener mListener;

	public GetQiNiuTokenRequest() {
		super("/api/v3/qiniu_token", 0);
	}

	public void setListener(OnGetQiNiuTokenFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.getBody());

		// optString returns a non-null string even when the key is missing, so null reaches the
		// listener only from onRequestFailed.
		String uploadToken = jsonObject.optString("upload_token");

		mListener.onGetQiNiuTokenFinished(response, uploadToken);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetQiNiuTokenFinished(response, null);
	}

	public interface OnGetQiNiuTokenFinishedListener {
		void onGetQiNiuTokenFinished(Response response, String uploadToken);
	}

}
