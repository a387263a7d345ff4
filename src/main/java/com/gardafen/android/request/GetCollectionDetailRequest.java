/*
 * Loads one collection's detail, with the collection id fixed into the request path when the
 * request is constructed. It has no onBuildRequest override, so the body comes from the inherited
 * method. On success the entire reply object is built into a CollectionDetail for the listener; on
 * failure the listener gets null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.CollectionDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CollectionDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectionDetailRequest extends BaseRequest {

    public interface OnGetCollectionDetailFinishedListener {
        public void onGetCollectionDetailFinished(Response response,
                CollectionDetail detail);
    }

    private OnGetCollectionDetailFinishedListener mListener;

    public GetCollectionDetailRequest(int collectionId) {
        // %d formats the id into the path, so id 42 gives "/api/v3/collections/42"; the path
        // cannot be changed after construction.
        super(String.format("/api/v3/collections/%d", collectionId), 0);
    }

    public void setListener(OnGetCollectionDetailFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // The whole top-level object goes to the builder, not a nested key as in the raw and list
        // requests.
        final CollectionDetail detail = (CollectionDetail) BuilderUnit
                .build(CollectionDetailBuilder.class, jsonObject);
        mListener.onGetCollectionDetailFinished(response, detail);
    }

    @Override
    public void onRequestFailed(Response response) {
        // A null detail tells the listener that nothing was parsed.
        mListener.onGetCollectionDetailFinished(response, null);
    }
}
