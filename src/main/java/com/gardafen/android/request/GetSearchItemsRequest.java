/*
 * Searches the "item" channel of the explore result endpoint and returns goods entries with paging
 * info. Besides the page and keyword used by the other search requests, it also carries a sort key
 * and a price range. All of these are set before the request runs, and onBuildRequest copies them
 * into the parameter object. Success passes the parsed page and goods list to the listener.
 * Failure passes the response with both values null.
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

public class GetSearchItemsRequest extends BaseRequest {

    /**
     * Both hooks call into this listener without checking it, so it must be set beforehand.
     */
    private GetSearchItemsRequest.OnGetSearchItemsFinishedListener mListener;
    private int mPage;
    private String mKeyword;
    /**
     * Each of these three strings is optional: a null value is simply left out of the parameters.
     */
    private String mSort;
    /**
     * The price bounds are kept and sent as the caller's strings, with no numeric check or check
     * that min is not above max.
     */
    private String mPriceMax;
    private String mPriceMin;

    public GetSearchItemsRequest () {
        super("/api/v3/explore/result/single", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setSort(String sort) {
        mSort = sort;
    }

    public void setPriceMax(String priceMax) {
        mPriceMax = priceMax;
    }

    public void setPriceMin(String priceMin) {
        mPriceMin = priceMin;
    }

    public void setListener(GetSearchItemsRequest.OnGetSearchItemsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject result = new JSONObject();
        // Same path as the other searches, so this channel value is what selects goods items.
        result.put("channel", "item");
        result.put("page", mPage);
        result.put("q", mKeyword);
        // The sort field goes out under the key "by_sort", and the price bounds under "max" and
        // "min".
        result.put("by_sort", mSort);
        result.put("max", mPriceMax);
        // For example, with only min "10" set, the object holds channel, page, q and min, and
        // JSONObject.put drops by_sort and max because they are null.
        result.put("min", mPriceMin);
        return result;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException, and the listener is never called.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // optJSONArray returns null for a missing or non-array "entries", and that null is passed
        // to the builder.
        List<GoodsItem> goodsList = BuilderUnit.build(GoodsItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetSearchItemsFinished(response, page, goodsList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetSearchItemsFinished(response, null, null);
    }

    public interface OnGetSearchItemsFinishedListener {
        public void onGetSearchItemsFinished(Response response, Page page, List<GoodsItem> goodsList);
    }
}
