/*
 * Files a refund request for one order item with a free-text reason. The item id sits at the top
 * level and the text sits under "order_item_refund". The listener receives the raw response on
 * both success and failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明 创建退款
 */
public class PublishRefundRequest extends BaseRequest {

    /**
     * Sent as 0 if setItemId is never called, since an int field defaults to zero.
     */
    private int mItemId;

    private String mBody;

    /**
     * Both callbacks use it without a null check, so set it before the request finishes.
     */
    private OnPublishRefundFinishedListener mListener;

    public PublishRefundRequest() {
        super("/api/v3/user/refunds/create", 1);
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setListener(OnPublishRefundFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("order_item_id", mItemId);

        JSONObject jsonRefund = new JSONObject();
        // A null body removes the key instead of sending JSON null, which leaves the refund object
        // empty.
        jsonRefund.put("body", mBody);
        jsonRequest.put("order_item_refund", jsonRefund);

        return jsonRequest;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        mListener.onPublishRefundFinished(response);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onPublishRefundFinished(response);
    }

    public interface OnPublishRefundFinishedListener {
        void onPublishRefundFinished(Response response);
    }
}
