/*
 * Fetches one page of goods items for the user whose id goes into the path; for example, id "42"
 * gives /api/v3/users/42/items. The page number set beforehand is sent as the only parameter. The
 * response is split into a Page descriptor and a list of GoodsItem, and both go to the listener,
 * or two nulls on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.GoodsItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.GoodsItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserItemsRequest extends BaseRequest {
    public GetUserItemsRequest(String id) {
        super(String.format("/api/v3/users/%s/items", id), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject paramObject = new JSONObject();
        // mPage is 0 when setPage was never called, so the request then carries "page": 0.
        paramObject.put("page", mPage);
        return paramObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject resultObject = new JSONObject(response.getBody());
        // optJSONObject and optJSONArray return null when the key is missing or has another type,
        // so either builder may receive null here.
        Page page = BuilderUnit.build(PageBuilder.class, resultObject.optJSONObject("page"));
        List<GoodsItem> goodsItems = BuilderUnit.build(GoodsItemBuilder.class, resultObject.optJSONArray("entries"));
        mListener.onGetUserItemsFinished(response, page, goodsItems);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserItemsFinished(response, null, null);
    }

    public void setListener(OnGetUserItemsFinishedListener listener) {
        mListener = listener;
    }

    private int mPage;
    private OnGetUserItemsFinishedListener mListener;

    public interface OnGetUserItemsFinishedListener {
        void onGetUserItemsFinished(Response response, Page page, List<GoodsItem> goodsItems);
    }
}
