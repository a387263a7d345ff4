package com.gardafen.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.activity.ChatActivity;
import com.gardafen.android.activity.MainActivity;
import com.gardafen.android.activity.SplashActivity;
import com.gardafen.android.base.GotyeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** X11, X12: a received chat message notifies through GotyeService and counts on the main tab's badge. */
public class UnreadTest extends MessageTestBase {

	@Test
	public void receivedMessageIsNotifiedAndTheNotificationOpensTheApp() throws Exception {
		aliceSignedIn();
		Robolectric.buildService(GotyeService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		bobSays("晚上有空吗");
		waitFor(() -> shadowOf(manager).size() == 1);

		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("墨古斋主人：晚上有空吗", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		waitFor(() -> broadcast("com.gardafen.android.UPDATE_UNREAD"));
	}

	/** Signs alice in, starts the chat service and opens Main; returns Main's unread badge. */
	private static TextView mainBadge() {
		aliceSignedIn();
		Robolectric.buildService(GotyeService.class).create();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (TextView) main.findViewById(R.id.txt_count);
	}

	@Test
	public void mainBadgeCountsUnreadMessagesUntilTheChatIsOpened() throws Exception {
		TextView badge = mainBadge();
		assertEquals(View.GONE, badge.getVisibility());

		bobSays("一");
		bobSays("二");
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));

		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("name", "墨古斋主人").putExtra("account", BOB)).setup();
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void mainBadgeShowsDotsAboveNinetyNine() throws Exception {
		TextView badge = mainBadge();
		for (int i = 1; i <= 99; i++) {
			bobSays("第" + i + "条");
		}
		waitFor(() -> "99".contentEquals(badge.getText()));
		bobSays("第100条");
		waitFor(() -> "\u00B7\u00B7\u00B7".contentEquals(badge.getText()));
	}
}
