/*
 * Lists the orders at /api/v3/user/orders one page at a time, optionally filtered by a status
 * string. Both settings are stored first and then sent as "page" and "by_state" when the
 * parameters are built. The reply's "page" and "entries" become a Page and a list of OrderItem for
 * the listener, or two nulls on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserOrdersRequest extends BaseRequest {
    public GetUserOrdersRequest() {
        super("/api/v3/user/orders", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    /**
     * The status string is stored unchanged and sent under the key by_state.
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        paramObject.put("page", mPage);
        // org.json's put removes the key when the value is null. If setStatus was never called,
        // by_state is left out and only page is sent.
        paramObject.put("by_state", mStatus);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObject.optJSONObject("page"));
        // "entries" must be a JSON array for the builder to get data. Otherwise optJSONArray
        // yields null.
        List<OrderItem> orders = BuilderUnit.build(OrderItemBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onGetUserOrdersFinished(response, page, orders);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Both page and orders are null on this path.
        mListener.onGetUserOrdersFinished(response, null, null);
    }

    public void setListener(OnGetUserOrdersFinishedListener listener) {
        mListener = listener;
    }

    private int mPage;
    private String mStatus;
    private OnGetUserOrdersFinishedListener mListener;

    public interface OnGetUserOrdersFinishedListener {
        void onGetUserOrdersFinished(Response response, Page page, List<OrderItem> orders);
    }
}
