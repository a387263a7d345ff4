/*
 * Sends comments for the items of one order, each with a score, text and photos, to a path built
 * from the order id. onBuildRequest turns the list from setCommentList into a "shop_order" object
 * that holds a "comments_attributes" array. On both success and failure the listener gets only the
 * response, since nothing is parsed from the body.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderCommentRaw;
import com.gardafen.android.api.PhotoAttribute;
import com.gardafen.android.api.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 订单评论
 */
public class PublishOrderCommentRequest extends BaseRequest {

    private List<OrderCommentRaw> mCommentList;

    /**
     * Called on both outcomes without a null check, so it must be set before the request
     * completes.
     */
    private OnPublishOrderCommentFinishedListener mListener;

    public PublishOrderCommentRequest(String id) {
        // The id is inserted with %s, so a null id becomes the text "null" in the path.
        super(String.format("/api/v3/user/orders/%s/create_comments", id),
                1);
    }

    /**
     * Must be set before onBuildRequest, which reads its size directly; an empty list sends an
     * empty comments array.
     */
    public void setCommentList(List<OrderCommentRaw> commentList) {
        mCommentList = commentList;
    }

    public void setListener(OnPublishOrderCommentFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // Output order follows list order: two raw comments with 3 and 0 photos give two objects
        // whose photos_attributes arrays have 3 and 0 entries.
        JSONArray jsonComments = new JSONArray();
        for (int i = 0; i < mCommentList.size(); ++i) {
            OrderCommentRaw commentRaw = mCommentList.get(i);

            JSONArray jsonPhotoAttributes = new JSONArray();
            for (int j = 0; j < commentRaw.getPhotoAttributes().size(); ++j) {
                PhotoAttribute photoAttribute = commentRaw.getPhotoAttributes().get(j);
                JSONObject jsonPhotoAttribute = new JSONObject();
                // Each photo is sent as a single "image" field taken from getData; width and
                // height are not included in this request.
                jsonPhotoAttribute.put("image", photoAttribute.getData());

                jsonPhotoAttributes.put(jsonPhotoAttribute);
            }

            JSONObject jsonComment = new JSONObject();
            jsonComment.put("photos_attributes", jsonPhotoAttributes);
            jsonComment.put("order_item_id", commentRaw.getOrderItemId());
            jsonComment.put("body", commentRaw.getBody());
            jsonComment.put("score", commentRaw.getScore());

            jsonComments.put(jsonComment);
        }

        JSONObject jsonOrder = new JSONObject();
        jsonOrder.put("comments_attributes", jsonComments);

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("shop_order", jsonOrder);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body is never read here, so a malformed success body cannot throw.
        mListener.onPublishOrderCommentFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onPublishOrderCommentFinished(response);
    }

    public interface OnPublishOrderCommentFinishedListener {
        void onPublishOrderCommentFinished(Response response);
    }
}
