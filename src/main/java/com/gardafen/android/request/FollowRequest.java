/*
 * Follows or unfollows a target identified by type and id. On success the body's follow_state and
 * count are read and passed to the listener. On failure both are 0, so the listener needs the
 * Response to tell a failure from a real zero.
 */
package com.gardafen.android.request;

import com.gardafen.android.api.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowRequest extends BaseRequest {

	/**
	 * These are the values for setAction; the action string is sent unchanged.
	 */
	public static final String FOLLOW = "follow";
	public static final String UNFOLLOW = "unfollow";

	private String mTargetType;
	private int mTargetId;
	private String mAction;

	private OnFollowFinishedListener mListener;

	public FollowRequest() {
		super("/api/v3/follow", 1);
	}

	public void setTargetId(int targetId) {
		mTargetId = targetId;
	}

	public void setTargetType(String targetType) {
		mTargetType = targetType;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setListener(OnFollowFinishedListener listener) {
		mListener = listener;
	}

	@Override
	public JSONObject onBuildRequest() throws JSONException {

		JSONObject args = new JSONObject();

		args.put("target_type", mTargetType);
		args.put("target_id", mTargetId);
		// A null target type or action leaves its key out, since JSONObject.put with a null value
		// removes the name.
		args.put("action", mAction);

		return args;

	}

	@Override
	public void onRequestSuccess(Response response) throws JSONException {
		JSONObject json = new JSONObject(response.getBody());
		// optInt yields 0 when a key is absent, so a missing field reads the same as a zero count
		// or state.
		int count = json.optInt("count");
		int followState = json.optInt("follow_state");
		mListener.onFollowFinished(response, followState, count);
	}

	@Override
	public void onRequestFailed(Response response) {
		mListener.onFollowFinished(response, 0, 0);
	}

	public interface OnFollowFinishedListener {

		public void onFollowFinished(Response response, int followState, int count);
	}

}
