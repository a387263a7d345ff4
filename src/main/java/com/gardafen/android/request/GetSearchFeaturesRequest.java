/*
 * Pages through keyword search results in the "feature" channel of the shared explore result
 * endpoint. The caller fills in page, keyword and listener. onBuildRequest turns them into the
 * parameter object, and the base class later calls a success or failure hook. Each hook calls the
 * listener: success passes the parsed page and feature list, and failure passes nulls for both.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.FeatureItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.FeatureItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchFeaturesRequest extends BaseRequest {

    /**
     * Dereferenced by both hooks, so it needs a value before the response arrives.
     */
    private GetSearchFeaturesRequest.OnGetSearchFeaturesFinishedListener mListener;
    private int mPage;
    /**
     * A null keyword is not sent as a key, because JSONObject.put removes keys whose value is
     * null.
     */
    private String mKeyword;

    public GetSearchFeaturesRequest () {
        super("/api/v3/explore/result/single", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setListener(GetSearchFeaturesRequest.OnGetSearchFeaturesFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject result = new JSONObject();
        // The only difference in the request from the other search classes, which share this path.
        result.put("channel", "feature");
        // Sent as 0 if setPage was never called.
        result.put("page", mPage);
        result.put("q", mKeyword);
        return result;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException when the body is not a JSON object, so the listener is not reached.
        JSONObject resultObj = new JSONObject(response.getBody());
        // Missing or non-object "page" data becomes null through optJSONObject before it reaches
        // the builder.
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        List<FeatureItem> featureList = BuilderUnit.build(FeatureItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetSearchFeaturesFinished(response, page, featureList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetSearchFeaturesFinished(response, null, null);
    }

    public interface OnGetSearchFeaturesFinishedListener {
        public void onGetSearchFeaturesFinished(Response response, Page page, List<FeatureItem> featureList);
    }
}
