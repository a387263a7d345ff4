/*
 * Searches the "collection" channel of the explore result endpoint for a keyword, one page at a
 * time, and delivers the page info and collection entries to a listener. Page, keyword and
 * listener are set first. The base class then reads the parameter object from onBuildRequest and
 * calls one of the two result hooks. On failure the listener gets the raw response with a null
 * page and a null list, so it must check for null before using them.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.CollectionItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CollectionItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchCollectionsRequest extends BaseRequest {

    /**
     * Every outcome goes through this listener without a null check, so it must be set before the
     * request completes.
     */
    private GetSearchCollectionsRequest.OnGetSearchCollectionsFinishedListener mListener;
    /**
     * An int field, so an unset page is sent as 0.
     */
    private int mPage;
    private String mKeyword;

    public GetSearchCollectionsRequest () {
        super("/api/v3/explore/result/single", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setListener(GetSearchCollectionsRequest.OnGetSearchCollectionsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject result = new JSONObject();
        // The path is identical to the other search requests, and this channel value is what makes
        // the server return collections.
        result.put("channel", "collection");
        result.put("page", mPage);
        // JSONObject.put removes the key for a null value, so a missing keyword means no "q"
        // parameter at all.
        result.put("q", mKeyword);
        return result;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Parsing throws JSONException on a body that is not a JSON object, and the listener is
        // skipped.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // optJSONArray gives null when "entries" is missing or not an array, and the builder
        // receives that null as is.
        List<CollectionItem> collectionList = BuilderUnit.build(CollectionItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetSearchCollectionsFinished(response, page, collectionList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetSearchCollectionsFinished(response, null, null);
    }

    public interface OnGetSearchCollectionsFinishedListener {
        public void onGetSearchCollectionsFinished(Response response, Page page, List<CollectionItem> collectionList);
    }
}
