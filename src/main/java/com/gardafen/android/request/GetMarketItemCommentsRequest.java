/*
 * Loads one page of comments for a market item whose numeric id is formatted into the path, so id
 * 57 gives "/api/v3/market/items/57/comments". The page set with setPage goes into the request
 * object. A successful body is read as a JSON object, giving a Page, a list of Comment and an
 * average score, all passed to the listener. A failure passes nulls and a score of 0.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Comment;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.CommentBuilder;
import com.gardafen.android.builder.PageBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMarketItemCommentsRequest extends BaseRequest {

	private OnGetMarketItemCommentsFinishedListener mListener;
	private int mPage;

	public GetMarketItemCommentsRequest(int id) {
		super(String.format("/api/v3/market/items/%d/comments", id), 0);
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setListener(OnGetMarketItemCommentsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("page", mPage);

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.getBody());

		// optDouble yields NaN when "avg_score" is absent or not numeric, so a missing score on
		// success reaches the listener as NaN, while the failure path passes 0.
		double avgScore = jsonObject.optDouble("avg_score");

		Page page = BuilderUnit.build(PageBuilder.class, jsonObject.optJSONObject("page"));
		List<Comment> commentList = BuilderUnit.build(CommentBuilder.class, jsonObject.optJSONArray("entries"));

		mListener.onGetMarketItemCommentsFinished(response, page, commentList, avgScore);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetMarketItemCommentsFinished(response, null, null, 0);
	}

	public interface OnGetMarketItemCommentsFinishedListener {
		void onGetMarketItemCommentsFinished(Response response, Page page, List<Comment> commentList, double avgScore);
	}

}
