/*
 * Posts a comment on a target given by type and id, optionally quoting another comment. Callers
 * fill the fields through the setters and set a listener. onBuildRequest nests body and quote id
 * under "comment" beside the target keys. Both completion paths report through the same listener:
 * a parsed Comment on success, null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CommentBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 发表评论
 */
public class PublishCommentRequest extends BaseRequest {

    private int mTargetId;

    private String mTargetType;

    private String mBody;

    private String mQuoteId;

    /**
     * Must be set before the request finishes, since both callbacks call it without a null check.
     */
    private OnPublishCommentFinishedListener mListener;

    public PublishCommentRequest() {
        super("/api/v3/comments/create", 1);
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setQuoteId(String quoteId) {
        mQuoteId = quoteId;
    }

    public void setListener(OnPublishCommentFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // org.json's put removes a key whose value is null, so an unset type, body or quote id is
        // left out of the JSON. mTargetId is always sent, as 0 if it was never set.
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("target_type", mTargetType);
        jsonRequest.put("target_id", mTargetId);

        JSONObject jsonComment = new JSONObject();
        jsonComment.put("body", mBody);
        jsonComment.put("quote_id", mQuoteId);
        jsonRequest.put("comment", jsonComment);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not valid JSON throws JSONException here, leaving the method before the
        // listener is called.
        JSONObject jsonResponse = new JSONObject(response.getBody());

        Comment comment = BuilderUnit.build(CommentBuilder.class, jsonResponse);

        mListener.onPublishCommentFinished(response, comment);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Null stands for "no comment created", so listeners must check it before use.
        mListener.onPublishCommentFinished(response, null);
    }

    public interface OnPublishCommentFinishedListener {
        void onPublishCommentFinished(Response response, Comment comment);
    }
}
