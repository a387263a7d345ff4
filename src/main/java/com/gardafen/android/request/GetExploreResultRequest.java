/*
 * Runs an explore search for a keyword and returns matching channels. The keyword is stored by
 * setKeyword and sent as "q" in the body. The reply is a top-level JSON array that is built into a
 * list of Channel. The listener gets that list on success and null on failure.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Channel;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.ChannelBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExploreResultRequest extends BaseRequest {

    public interface OnGetExploreResultFinishedListener {
        public void onGetExploreResultFinished(Response response,
                List<Channel> channelList);
    }

    private OnGetExploreResultFinishedListener mListener;
    /**
     * Stays null until setKeyword is called; a null keyword changes the body, as described in
     * onBuildRequest.
     */
    private String mKeyword;

    public GetExploreResultRequest() {
        super("/api/v3/explore/result", 0);
    }

    public void setListener(OnGetExploreResultFinishedListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before onBuildRequest, which reads the field only at that moment.
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // put with a null value removes the key, so an unset keyword sends an empty body instead
        // of "q":null.
        jsonObject.put("q", mKeyword);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response)
            throws JSONException {
        // Unlike the suggest request, the top-level reply is an array, not an object, so an object
        // body throws JSONException here.
        final JSONArray jsonArray = new JSONArray(response.getBody());
        final List<Channel> channelList = BuilderUnit.build(ChannelBuilder.class,
                jsonArray);
        mListener.onGetExploreResultFinished(response, channelList);
    }

    @Override
    public void onRequestFailed(Response response) {
        // The list is null on failure, distinct from any list built on success.
        mListener.onGetExploreResultFinished(response, null);
    }
}
