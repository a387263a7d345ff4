/*
 * Click listener that starts UserDetailActivity from the stored context and passes it the uid
 * given at construction.
 */
package com.gardafen.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gardafen.android.activity.UserDetailActivity;

/**
 * Opens the detail screen of the user with the given uid.
 */
public class UserOnClickListener implements View.OnClickListener {

	private Context mContext;
	private String mUid;

	public UserOnClickListener(Context context, String uid) {
		mContext = context;
		mUid = uid;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, UserDetailActivity.class);
		// The uid travels as a String extra under the key "id", so the activity has to read that
		// key with that type.
		intent.putExtra("id", mUid);
		mContext.startActivity(intent);
	}
}
