/*
 * Handles JPush broadcasts. Registration ids are ignored. A notification that arrives while the
 * app is in the foreground is replaced by an in-app dialog. An opened notification brings the app
 * forward and routes to the pushed content. In both routes, the EXTRA_EXTRA string is what
 * ActivityHelper.skipPush receives.
 */
package com.gardafen.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.gardafen.android.R;
import com.gardafen.android.activity.ActivityHelper;
import com.gardafen.android.activity.SplashActivity;
import com.gardafen.android.util.AppUtils;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions other than the three handled below are ignored.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			registration(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			receivedNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			openedNotification(context, bundle);
		}
	}

	/**
	 * Empty, so registration broadcasts have no effect.
	 */
	private void registration(Context context, Bundle bundle) {
	}

	private void receivedNotification(Context context, Bundle bundle) {
		boolean isAppOnForeground = AppUtils.isAppOnForeground(context);
		// In the background nothing happens here, so the system notification stays in place.
		if (isAppOnForeground) {
			int notificationId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// Clears the system notification first, so the user sees only the dialog.
			JPushInterface.clearNotificationById(context, notificationId);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			String notification = bundle.getString(JPushInterface.EXTRA_EXTRA);
			showNotificationDialog(message, notification);
		}
	}

	private void showNotificationDialog(final String message,
			final String notification) {
		// Captured once, so the positive button routes from the same activity the dialog is
		// attached to.
		final Activity topActivity = ActivityHelper.getTopActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		builder.setMessage(message);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityHelper.skipPush(topActivity, notification);
			}
		};
		builder.setPositiveButton(R.string.see, positiveListener);

		// A null listener makes Cancel only dismiss the dialog.
		DialogInterface.OnClickListener negativeListener = null;
		builder.setNegativeButton(R.string.cancel, negativeListener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openedNotification(Context context, Bundle bundle) {
		String notification = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Bring the application to the front
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The payload also travels on the launch intent under the key "notification".
		intent.putExtra("notification", notification);
		context.startActivity(intent);
		// startActivity returns before the new activity is shown, so this reads whichever activity
		// is on top at that moment and routes from it right away.
		Activity topActivity = ActivityHelper.getTopActivity();
		ActivityHelper.skipPush(topActivity, notification);
	}

}
