/*
 * Sends a like-style action for one target to /api/v3/like, with target type, target id and action
 * string as parameters. The reply's "count" and "is_favouriting" values go to the listener. On
 * failure the listener receives false and 0.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequest extends BaseRequest {
    /**
     * Constants exposed to callers. setAction stores whatever string it gets, for example one of
     * these.
     */
    public final static String LIKE = "like";
    public final static String UNLIKE = "unlike";

    public LikeRequest() {
        super("/api/v3/like", 1);
    }

    public void setTargetId(int id) {
        mTargetId = id;
    }

    public void setTargetType(String type) {
        mTargetType = type;
    }

    public void setAction(String action) {
        mAction = action;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        paramObject.put("target_type", mTargetType);
        // target_id is 0 if setTargetId was never called, and a null type or action drops its key.
        paramObject.put("target_id", mTargetId);
        paramObject.put("action", mAction);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // optInt and optBoolean fall back to 0 and false when a key is missing. These are the same
        // values the failure path reports, so they cannot signal failure on their own.
        int favoritesCount = resultObject.optInt("count");
        boolean isFavoriting = resultObject.optBoolean("is_favouriting");
        mListener.onLikeFinished(response, isFavoriting, favoritesCount);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onLikeFinished(response, false, 0);
    }

    public void setListener(OnLikeFinishedListener listener) {
        mListener = listener;
    }

    private int mTargetId;
    private String mTargetType;
    private String mAction;
    private OnLikeFinishedListener mListener;

    public interface OnLikeFinishedListener {
        void onLikeFinished(Response response, boolean isFavoriting, int favoritesCount);
    }
}
