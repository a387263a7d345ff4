/*
 * Lists one page of the features belonging to a given user. The user id is baked into the path by
 * the constructor, and the page number is the only parameter. On success the "page" object and
 * "entries" array are built into a Page and a FeatureItem list. Both outcomes are reported to the
 * listener, with nulls on failure.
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

public class GetUserFeaturesRequest extends BaseRequest {

    /**
     * Both hooks dereference this, so setListener must precede completion.
     */
    private OnGetUserFeaturesFinishedListener mListener;
    private int mPage;

    public GetUserFeaturesRequest(String uid) {
        // %s formatting puts the id in the path, for example "9" gives "/api/v3/users/9/features",
        // and null becomes "null".
        super(String.format("/api/v3/users/%s/features", uid), 0);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setListener(OnGetUserFeaturesFinishedListener listener) {
        this.mListener = listener;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Sends 0 when no page was set, because the int field starts at 0.
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException for a body that is not a JSON object, skipping the callback.
        JSONObject resultObj = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, resultObj.optJSONObject("page"));
        // A missing or non-array "entries" is passed to the builder as null via optJSONArray.
        List<FeatureItem> featureList = BuilderUnit.build(FeatureItemBuilder.class, resultObj.optJSONArray("entries"));
        mListener.onGetUserFeaturesFinished(response, page, featureList);
    }

    @Override
    public void onRequestFailed(Response response) {
        mListener.onGetUserFeaturesFinished(response, null, null);
    }

    public interface OnGetUserFeaturesFinishedListener {
        public void onGetUserFeaturesFinished(Response response, Page page, List<FeatureItem> featureList);
    }
}
