/*
 * Loads one refund's detail. The int id is formatted with %d into the path, so id 15 gives
 * /api/v3/user/refunds/15. The whole reply object is built into an OrderRefundDetail for the
 * listener, and null is passed on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderRefundDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderRefundDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRefundDetailRequest extends BaseRequest {
    public GetUserRefundDetailRequest(int id) {
        super(String.format("/api/v3/user/refunds/%d", id), 0);
    }

    public void setListener(OnGetUserRefundDetailFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // No parameters are sent, because the refund is addressed by the path alone.
        JSONObject paramObject = new JSONObject();
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // The whole top-level object is passed to OrderRefundDetailBuilder, not a nested key.
        OrderRefundDetail refundDetail = BuilderUnit.build(OrderRefundDetailBuilder.class, resultObject);
        mListener.onGetUserRefundDetailFinished(response, refundDetail);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Only the Response carries information here, and the detail is null.
        mListener.onGetUserRefundDetailFinished(response, null);
    }

    private OnGetUserRefundDetailFinishedListener mListener;

    public interface OnGetUserRefundDetailFinishedListener {
        void onGetUserRefundDetailFinished(Response response, OrderRefundDetail refundDetail);
    }
}
