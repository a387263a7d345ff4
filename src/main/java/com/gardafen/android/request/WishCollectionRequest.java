/*
 * Records a wish carrying a valuation string on the collection whose id fills the endpoint path,
 * then reports the server's valuation range. On success the response body is parsed as JSON to
 * read "valuation_range"; on failure the listener gets null for the range.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WishCollectionRequest extends BaseRequest {
	
	private String mValuation;
	
	private OnWishCollectionFinishedListener mListener;

	public WishCollectionRequest(int collectionId) {
		super(String.format("/api/v3/collections/%d/wishes/create", collectionId), 1);
	}
	
	public void setValuation(String valuation) {
		mValuation = valuation;
	}

	public void setListener(OnWishCollectionFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject wishObject = new JSONObject();
		
		wishObject.put("valuation", mValuation);
		
		jsonObject.put("wish", wishObject);
		
		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject json = new JSONObject(response.getBody());
		// optString never returns null for a missing key, so a null range reaching the listener
		// means the failure path. A body that is not JSON throws JSONException before the listener
		// is called.
		String valuationRange = json.optString("valuation_range");
		mListener.onWishCollectionFinished(response, valuationRange);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onWishCollectionFinished(response, null);
	}
	
	public interface OnWishCollectionFinishedListener {
		public void onWishCollectionFinished(Response response, String valuationRange);
	}

}
