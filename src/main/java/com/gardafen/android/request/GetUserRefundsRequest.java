/*
 * Pages through refunds at /api/v3/user/refunds, sending the stored page number. The reply's
 * "page" object and "entries" array become a Page and a list of OrderRefund, and both go to the
 * listener together; on failure both are null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderRefund;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderRefundBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRefundsRequest extends BaseRequest {
    public GetUserRefundsRequest() {
        super("/api/v3/user/refunds", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        // If setPage was not called, page 0 is sent.
        paramObject.put("page", mPage);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // Both opt getters tolerate a missing key by returning null, and that null reaches the
        // builder unchanged.
        Page page = BuilderUnit.build(PageBuilder.class, resultObject.optJSONObject("page"));
        List<OrderRefund> orders = BuilderUnit.build(OrderRefundBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onGetUserRefundsFinished(response, page, orders);
    }

    @Override
    public void onRequestFailed(Response response) {
        // Listeners receive null for both results here and must check them before use.
        mListener.onGetUserRefundsFinished(response, null, null);
    }

    public void setListener(OnGetUserRefundsFinishedListener listener) {
        mListener = listener;
    }

    private int mPage;
    private OnGetUserRefundsFinishedListener mListener;

    public interface OnGetUserRefundsFinishedListener {
        void onGetUserRefundsFinished(Response response, Page page, List<OrderRefund> orders);
    }
}
