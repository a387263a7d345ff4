/*
 * Fetches one page of comments for a target named by a type string and an integer id. The three
 * setters only store values. onBuildRequest copies them into the body, so they must all be set
 * before it runs. The reply is split into Page metadata and a list of Comment that reach the
 * listener together, and failure delivers nulls instead.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CommentBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsRequest extends BaseRequest {

    public interface OnGetCommentsFinishedListener {
        public void onGetCommentsFinished(Response response, Page page,
                List<Comment> commentList);
    }

    /**
     * Stays null until setTargetType is called.
     */
    private String mTargetType;
    /**
     * Defaults to 0 and is always sent.
     */
    private int mTargetId;
    private int mPage;
    private OnGetCommentsFinishedListener mListener;

    /**
     * The path never changes; the target is chosen only through the body fields.
     */
    public GetCommentsRequest() {
        super("/api/v3/comments", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setListener(OnGetCommentsFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // JSONObject.put with a null value removes the key, so an unset target type leaves
        // "target_type" out of the body entirely.
        jsonObject.put("target_type", mTargetType);
        jsonObject.put("target_id", mTargetId);
        // With setTargetId(12) and setPage(2), the body gets "target_id":12 and "page":2.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject(response.getBody());
        // "page" and "entries" are read separately; a missing key gives null from the opt call for
        // that part only.
        final Page page = BuilderUnit.build(PageBuilder.class,
                jsonObject.optJSONObject("page"));
        final List<Comment> commentList = BuilderUnit.build(
                CommentBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onGetCommentsFinished(response, page, commentList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both results are null when the call fails.
        mListener.onGetCommentsFinished(response, null, null);
    }
}
