/*
 * Loads the detail of one order; the id is inserted as text into /api/v3/user/orders/{id}. The
 * whole response object becomes an OrderDetail, and the listener receives it, or null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderDetail;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderDetailBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserOrderDetailRequest extends BaseRequest {
    public GetUserOrderDetailRequest(String id) {
        super(String.format("/api/v3/user/orders/%s", id), 0);
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // No query parameters are sent, because the order is identified by the path alone.
        JSONObject paramObject = new JSONObject();
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // The entire top-level object goes to OrderDetailBuilder. No key is extracted first,
        // unlike the paged requests.
        OrderDetail orderDetail = BuilderUnit.build(OrderDetailBuilder.class, resultObject);
        mListener.onGetUserOrderDetailFinished(response, orderDetail);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Failure passes null as the detail, so the Response is the only source of error
        // information.
        mListener.onGetUserOrderDetailFinished(response, null);
    }

    public void setListener(OnGetUserOrderDetailFinishedListener listener) {
        mListener = listener;
    }

    private OnGetUserOrderDetailFinishedListener mListener;

    public interface OnGetUserOrderDetailFinishedListener {
        void onGetUserOrderDetailFinished(Response response, OrderDetail orderDetail);
    }
}
