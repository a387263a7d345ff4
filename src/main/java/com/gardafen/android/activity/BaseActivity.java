package com.gardafen.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Base of the app's screens. Each screen pushes itself on ActivityHelper's stack while it lives,
 * and offers a shared progress dialog whose show and hide calls may come unbalanced and late.
 */
public class BaseActivity extends Activity {

	private ProgressDialog mProgressDialog;
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tab child is not a screen of its own: its tab host is the one on the stack.
		if (!isChild()) {
			ActivityHelper.pushActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		mDestroyed = true;
		ActivityHelper.popActivity(this);
		super.onDestroy();
	}

	/**
	 * Shows the progress dialog unless it is already showing or the screen is going away.
	 */
	public void showProgressDialog() {
		if (!mDestroyed) {
			mProgressDialog = ActivityHelper.showProgressDialog(this, mProgressDialog);
		}
	}

	/**
	 * Hides the progress dialog if it is showing; any other time it does nothing.
	 */
	public void hideProgressDialog() {
		ActivityHelper.hideProgressDialog(mProgressDialog);
	}
}
