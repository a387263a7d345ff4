/*
 * Fetches the user's cart and hands the parsed sku groups to one listener. The body built for it
 * is empty. A caller creates the request and sets the listener. The success callback parses the
 * reply into a list of SkuGroup, and the failure callback passes null instead, so the listener
 * handles both outcomes in one method.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.api.SkuGroup;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.SkuGroupBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCartRequest extends BaseRequest {

    public interface OnGetCartFinishedListener {
        public void onGetCartFinished(Response response, List<SkuGroup> groupList);
    }

    private OnGetCartFinishedListener mListener;

    public GetCartRequest() {
        super("/api/v3/cart", 0);
    }

    /**
     * Must be called before a reply is handled, because both callbacks call mListener without
     * checking it for null.
     */
    public void setListener(OnGetCartFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // No query fields are needed because the whole cart is read at once, so an empty JSON
        // object is returned.
        final JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // A body that is not a JSON object makes this constructor throw JSONException, which
        // leaves the method before the listener is called.
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONArray returns null when "entries" is missing or is not an array; whatever
        // BuilderUnit then returns is passed on unchanged.
        final List<SkuGroup> groupList = BuilderUnit.build(SkuGroupBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onGetCartFinished(response, groupList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The list is null here; the Response is still passed so the listener can inspect why the
        // call failed.
        mListener.onGetCartFinished(response, null);
    }
}
