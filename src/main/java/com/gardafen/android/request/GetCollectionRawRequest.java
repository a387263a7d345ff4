/*
 * Loads the raw form of one collection, whose id is baked into the path. The body is inherited
 * because there is no onBuildRequest override. On success only the nested "collection" object is
 * built into a CollectionRaw and delivered. On failure the listener receives null alongside the
 * Response.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.CollectionRaw;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CollectionRawBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectionRawRequest extends BaseRequest {

    public interface OnGetCollectionRawFinishedListener {
        public void onGetCollectionRawFinished(Response response,
                CollectionRaw collectionRaw);
    }

    private OnGetCollectionRawFinishedListener mListener;

    public GetCollectionRawRequest(int collectionId) {
        // The id is formatted into the path, so id 42 gives "/api/v3/collections/42/raw".
        super(String.format("/api/v3/collections/%d/raw", collectionId), 0);
    }

    public void setListener(OnGetCollectionRawFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONObject yields null when "collection" is absent or is not an object, so the
        // builder may receive null.
        final CollectionRaw raw = (CollectionRaw) BuilderUnit
                .build(CollectionRawBuilder.class, jsonObject.optJSONObject("collection"));
        mListener.onGetCollectionRawFinished(response, raw);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The failure path delivers null so the listener always receives exactly one callback per
        // outcome.
        mListener.onGetCollectionRawFinished(response, null);
    }
}
