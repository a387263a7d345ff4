/*
 * Runs a paged keyword search limited to the "chic" channel of the shared explore result endpoint,
 * and hands back the page info and chic entries. The caller sets the page, keyword and listener
 * before the request runs. The base class takes its parameters from onBuildRequest and reports the
 * outcome through onRequestSuccess or onRequestFailed. Both hooks forward to the listener, and a
 * failure passes null for both the page and the list.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.ChicItem;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.ChicItemBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchChicsRequest extends BaseRequest {

    /**
     * Both result hooks dereference this field, so setListener has to be called before the request
     * finishes.
     */
    private GetSearchChicsRequest.OnGetSearchChicsFinishedListener mListener;
    /**
     * Defaults to 0 when setPage is never called, and 0 is then sent as the page.
     */
    private int mPage;
    private String mKeyword;

    public GetSearchChicsRequest () {
        super("/api/v3/explore/result/single", 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setListener(GetSearchChicsRequest.OnGetSearchChicsFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject result = new JSONObject();
        // All five search requests share one path, so this value alone selects chic results.
        result.put("channel", "chic");
        result.put("page", mPage);
        // If no keyword was set, the null value makes JSONObject.put drop the "q" key instead of
        // sending it.
        result.put("q", mKeyword);
        return result;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException here, before the listener is
        // called.
        JSONObject resultObj = new JSONObject(response.getBody());
        // optJSONObject yields null when "page" is missing or is not an object, and that null goes
        // straight to the builder.
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        List<ChicItem> chicList = BuilderUnit.build(ChicItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetSearchChicsFinished(response, page, chicList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetSearchChicsFinished(response, null, null);
    }

    public interface OnGetSearchChicsFinishedListener {
        public void onGetSearchChicsFinished(Response response, Page page, List<ChicItem> chicList);
    }
}
