/*
 * Background service that listens for Gotye chat messages. For each one it posts a system
 * notification and broadcasts an unread-update intent. The listener is registered in onCreate and
 * removed in onDestroy, which then starts the service again so it keeps running. Every
 * notification uses the same id, so each new message replaces the previous one.
 */
package com.gardafen.android.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gardafen.android.R;
import com.gardafen.android.activity.SplashActivity;

public class GotyeService extends Service {

	private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {

		@Override
		public void onReceiveMessage(GotyeMessage message) {
			// Builds a user target from the sender's name and looks it up with getUserDetail to
			// get the nickname shown in the notification.
			GotyeChatTarget target = new GotyeUser(message.getSender()
					.getName());
			GotyeUser user = GotyeAPI.getInstance().getUserDetail(target, false);
			String nickName = user.getNickname();
			String messageText = message.getText();
			String text;
			// Image and audio messages show a fixed description string; every other type shows the
			// message text.
			switch (message.getType()) {
			case GotyeMessageTypeImage:
				text = getString(R.string.message_image_desc);
				break;
			case GotyeMessageTypeAudio:
				text = getString(R.string.message_audio_desc);
				break;
			default:
				text = message.getText();
				break;
			}
			// Formats the nickname, a full-width colon and the text: nickname N and text hi give
			// "N：hi".
			showNotification(String.format("%s：%s", nickName, text));
			// The broadcast carries no extras, so receivers get only the action.
			Intent intent = new Intent("com.gardafen.android.UPDATE_UNREAD");
			sendBroadcast(intent);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound; returning null refuses any binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GotyeAPI.getInstance().addListener(mGotyeDelegate);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		GotyeAPI.getInstance().removeListener(mGotyeDelegate);
		// Starts itself right after removing the listener, so stopping the service leads to a new
		// onCreate and a fresh registration.
		Intent service = new Intent(this, GotyeService.class);
		startService(service);
		super.onDestroy();
	}

	private void showNotification(String text) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Set notification title
		String appName = getString(R.string.app_name);
		// Build intent for notification content
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, SplashActivity.class);
		// Targets SplashActivity as a launcher intent. These flags bring the app's existing task
		// forward when there is one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		int requestCode = 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setTicker(text);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentTitle(appName);
		builder.setContentText(text);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		int notificationId = 0;
		notificationManager.notify(notificationId, notification);
	}

}
