/*
 * Fetches the counts of the user's favorites. The body is inherited because this class has no
 * onBuildRequest override. The reply object is passed whole to FavoritesCountBuilder. The listener
 * receives the built FavoritesCount on success and null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.FavoritesCount;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.FavoritesCountBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoritesCountRequest extends BaseRequest {

    public interface OnGetFavoritesCountFinishedListener {
        public void onGetFavoritesCountFinished(Response response,
                FavoritesCount count);
    }

    private OnGetFavoritesCountFinishedListener mListener;

    public GetFavoritesCountRequest() {
        // This path is the parent of the favorites chics and collections paths; this request reads
        // only the counts.
        super("/api/v3/user/favs", 0);
    }

    public void setListener(OnGetFavoritesCountFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // A body that is not a JSON object throws JSONException here, so the listener is not
        // called.
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // The whole top-level object is built, not a nested key, so the counts are expected at the
        // root of the reply.
        final FavoritesCount count = BuilderUnit.build(
                FavoritesCountBuilder.class, jsonObject);
        mListener.onGetFavoritesCountFinished(response, count);
    }

    @Override
    public void onRequestFailed(Response response) {
        // A null count signals failure alongside the Response.
        mListener.onGetFavoritesCountFinished(response, null);
    }
}
