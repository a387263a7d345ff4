/*
 * Exercises MainActivity for a user signed in by signInAlice in the @Before step. It covers tab
 * switching through the SegmentBar, the update dialog raised by the server's version reply, the
 * push registration id reaching the server's devices table, and the two-press back exit. One test
 * also starts SplashActivity in that signed-in state to check the hand-off to Main. Checks that
 * depend on the server poll with waitFor, while timed steps advance Robolectric's main looper by
 * hand.
 */
package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.gardafen.android.R;
import com.gardafen.android.activity.CollectionsActivity;
import com.gardafen.android.activity.MainActivity;
import com.gardafen.android.activity.MarketActivity;
import com.gardafen.android.activity.MessageActivity;
import com.gardafen.android.activity.ProfileActivity;
import com.gardafen.android.activity.SearchActivity;
import com.gardafen.android.activity.SplashActivity;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.widget.SegmentBar;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** S3-S6: the main tab screen of a signed-in user. */
public class MainTest extends AccountTestBase {

	/**
	 * Built only after sign-in, so whatever Main requests when it starts runs with the session in
	 * place.
	 */
	private MainActivity main;

	@Before
	public void openMain() {
		signInAlice();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** S1 (signed in, not the first run): Splash opens Main and forwards the push "notification". */
	@Test
	public void splashOpensMainForASignedInUserWithTheNotification() {
		// Clearing the first-run flag keeps Splash from routing to Welcome, which StartTest shows
		// it does on a first run.
		GardaFenApplication.getConfigManager().setFirstRun(false);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("notification", "{\"type\":\"order\"}");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		// Splash acts after a delay, so three seconds of fake time are run on the main looper
		// before checking that it finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Splash may start more than one intent, so the loop skips ahead to the one carrying the
		// notification extra. If none carries it, getNextStartedActivity eventually returns null
		// and hasExtra throws.
		while (!next.hasExtra("notification")) {
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"type\":\"order\"}", next.getStringExtra("notification"));
	}

	/** S3: Robolectric's TabHost keeps each tab's content intent; the selected tab's names its screen. */
	@Test
	public void segmentBarSwitchesTheTabContent() {
		Class<?>[] tabs = {MarketActivity.class, CollectionsActivity.class, SearchActivity.class,
				MessageActivity.class, ProfileActivity.class};
		SegmentBar bar = main.findViewById(R.id.segment_bar);
		// Going from the last tab down means each click lands on a tab other than the one just
		// selected. Each assertion therefore sees a real switch.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertTrue(bar.getChildAt(i).isSelected());
			// Under Robolectric the tab content is not launched. The shadow tab spec hands back
			// the content intent instead, and its component names the tab's screen.
			Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(tabs[i].getName(), content.getComponent().getClassName());
		}
	}

	/**
	 * Scans every dialog shown so far and returns the first AlertDialog that is still showing and
	 * whose title starts with the update prefix. Returns null if none matches; other dialogs and
	 * dismissed ones are skipped.
	 */
	private static AlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith("发现新版本")) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** S4: the server's version 2.0.0 is newer than the app's 1.0. */
	@Test
	public void newerVersionShowsUpdateDialogWhoseButtonOpensTheLink() {
		// The dialog appears only after the version reply arrives, so the test polls for it
		// instead of asserting at once.
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本 2.0.0", String.valueOf(shadowOf(dialog).getTitle()));
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("新增藏品估值"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so anything the button click posted has run before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The expected link is built from server.getBaseUrl() plus the download path, not a fixed
		// host.
		assertEquals(server.getBaseUrl() + "/pages/download", view.getDataString());
	}

	/** S5: nothing is shown; the stand-in keeps the push id against alice. */
	@Test
	public void pushRegistrationIdIsSentToTheServer() throws Exception {
		String token = JPushInterface.getRegistrationID(main);
		waitFor(() -> {
			try {
				for (JSONObject device : table("devices")) {
					// A row matches only with user_id 1, this registration token and device
					// "android". A row with the right user and token but another device returns
					// false, and the poll keeps waiting.
					if (device.optInt("user_id") == 1 && token.equals(device.optString("token"))) {
						return "android".equals(device.optString("device"));
					}
				}
				return false;
			} catch (Exception e) {
				// Exceptions from the reflective table() lookup are rethrown unchecked so the
				// lambda can carry them out of waitFor and fail the test.
				throw new AssertionError(e);
			}
		});
	}

	private void pressBack() {
		// Sends a full key press, down then up, as a real back button would.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** S6 */
	@Test
	public void backShowsExitTipAndASecondBackWithinTwoSecondsExits() {
		pressBack();
		// The first press only shows the exit toast and leaves the activity running. The second
		// press soon after finishes it.
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		pressBack();
		assertTrue(main.isFinishing());
	}
}
