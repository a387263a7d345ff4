/*
 * Fetches the hot tags for the explore screen. The body is inherited because there is no
 * onBuildRequest override. Only the reply's nested "hot_tags" object is built into a HotTags
 * value. The listener receives that value on success and null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.HotTags;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.HotTagsBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExploreHotRequest extends BaseRequest {

    public interface OnGetExploreHotFinishedListener {
        public void onGetExploreHotFinished(Response response, HotTags tags);
    }

    private OnGetExploreHotFinishedListener mListener;

    public GetExploreHotRequest() {
        super("/api/v3/explore/hot", 0);
    }

    public void setListener(OnGetExploreHotFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONObject returns null when "hot_tags" is missing or not an object, and that null
        // goes straight to the builder.
        final HotTags tags = BuilderUnit.build(HotTagsBuilder.class,
                jsonObject.optJSONObject("hot_tags"));
        // Called even when the built result is null, so the listener must handle a null tags
        // value.
        mListener.onGetExploreHotFinished(response, tags);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure also delivers null tags, but with the failed Response.
        mListener.onGetExploreHotFinished(response, null);
    }
}
