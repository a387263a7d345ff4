/*
 * Gets keyword suggestions as plain strings for the explore search. The keyword is sent as "q" in
 * the body. The "tags" array of the reply object goes through BuilderUnit.buildString instead of a
 * model builder. The listener receives the resulting list of strings, or null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExploreSuggestRequest extends BaseRequest {

    public interface OnGetExploreSuggestFinishedListener {
        public void onGetExploreSuggestFinished(Response response,
                List<String> tags);
    }

    private OnGetExploreSuggestFinishedListener mListener;
    /**
     * Read only by onBuildRequest, so it must be set before the body is built.
     */
    private String mKeyword;

    public GetExploreSuggestRequest() {
        super("/api/v3/explore/suggest", 0);
    }

    public void setListener(OnGetExploreSuggestFinishedListener listener) {
        mListener = listener;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // A null keyword removes the "q" key through JSONObject.put, so nothing is sent for it.
        jsonObject.put("q", mKeyword);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // The reply is a JSON object wrapping the tags, unlike the result request, whose reply is
        // a bare array.
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // optJSONArray gives null if "tags" is absent or not an array; buildString receives that
        // value as it is.
        final List<String> tags = BuilderUnit.buildString(
                jsonObject.optJSONArray("tags"));
        mListener.onGetExploreSuggestFinished(response, tags);
    }

    @Override
    public void onRequestFailed(Response response) {
        // A null list reports failure to the listener.
        mListener.onGetExploreSuggestFinished(response, null);
    }
}
