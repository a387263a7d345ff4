/*
 * Lists the comments attached to one order, identified by a string id in the path. It sends an
 * empty request object and expects the success body to be a JSON array. OrderCommentBuilder
 * converts the array into the list handed to the listener, and a failure hands over null.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.OrderComment;
import com.gardafen.android.api.Response;
import com.gardafen.android.builder.BuilderUnit;
import com.gardafen.android.builder.OrderCommentBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderCommentsRequest extends BaseRequest {

	/**
	 * Has to be set before the request completes, because both callbacks dereference it
	 * unconditionally.
	 */
	private OnGetOrderCommentsFinishedListener mListener;

	public GetOrderCommentsRequest(String id) {
		super(String.format("/api/v3/user/orders/%s/comments", id), 0);
	}

	public void setListener(OnGetOrderCommentsFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		return jsonObject;
	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response.getBody());

		List<OrderComment> commentList = BuilderUnit.build(OrderCommentBuilder.class, jsonArray);

		mListener.onGetOrderCommentsFinished(response, commentList);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onGetOrderCommentsFinished(response, null);
	}

	public interface OnGetOrderCommentsFinishedListener {
		void onGetOrderCommentsFinished(Response response, List<OrderComment> commentList);
	}

}
