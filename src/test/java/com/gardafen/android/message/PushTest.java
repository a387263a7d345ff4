package com.gardafen.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gardafen.android.activity.MainActivity;
import com.gardafen.android.activity.MessageActivity;
import com.gardafen.android.activity.OrderDetailActivity;
import com.gardafen.android.activity.SplashActivity;
import com.gardafen.android.activity.UserFollowersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** X13, X14: JPush's broadcasts reach PushBroadcastReceiver, which opens the screen the push names. */
public class PushTest extends MessageTestBase {

	private static Intent push(String action, String extras) {
		return new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_ALERT, "你的订单已发货").putExtra(JPushInterface.EXTRA_EXTRA, extras);
	}

	/** The screens started since the last call, in the order they were started. */
	private static List<String> started() {
		List<String> screens = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			screens.add(0, intent.getComponent().getClassName() + " " + intent.getExtras());
		}
		return screens;
	}

	@Test
	public void pushWhileInFrontClearsItsNotificationAndAsksBeforeOpening() {
		aliceSignedIn();
		Robolectric.buildActivity(MessageActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(7, new Notification());

		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"id\":\"T20240520001\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(manager).size());
		assertEquals("你的订单已发货", alert());
		confirm();
		assertEquals(List.of(OrderDetailActivity.class.getName() + " Bundle[{id=T20240520001}]"), started());

		// Cancel only closes the dialog.
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1,\"id\":\"T20240520001\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
		assertEquals(List.of(), started());
	}

	@Test
	public void openedPushStartsTheAppWhichOpensTheScreenItNames() {
		aliceSignedIn();
		Application app = RuntimeEnvironment.getApplication();
		String followers = "{\"type\":5}";
		app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, followers));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> screens = started();
		assertEquals(SplashActivity.class.getName() + " Bundle[{notification=" + followers + "}]", screens.get(0));

		// Splash hands the push on to Main, which opens the followers of the signed-in user.
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("notification", followers)).setup();
		assertTrue(started().contains(UserFollowersActivity.class.getName() + " Bundle[{id=10001}]"));
	}
}
