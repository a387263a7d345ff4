package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.gardafen.android.widget.SegmentBar;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** S3-S6: the main tab screen of a signed-in user. */
public class MainTest extends AccountTestBase {

	private MainActivity main;

	@Before
	public void openMain() throws Exception {
		java.lang.reflect.Field flags = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		flags.setAccessible(true);
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl((com.android.sdksandbox.flags.FeatureFlags) flags.get(null));
		fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		flags.set(null, fake);
		signInAlice();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** S3 */
	@Test
	public void segmentBarSwitchesTheTabContent() {
		Class<?>[] tabs = {MarketActivity.class, CollectionsActivity.class, SearchActivity.class,
				MessageActivity.class, ProfileActivity.class};
		SegmentBar bar = main.findViewById(R.id.segment_bar);
		android.app.LocalActivityManager lam = main.getLocalActivityManager();
		System.out.println("LAM " + lam.startActivity("probe", new Intent(main, SearchActivity.class)) + " " + lam.getActivity("probe") + " " + lam.getActivity("Project"));
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, main.getTabHost().getCurrentTab());
			System.out.println("TAB " + main.getTabHost().getCurrentTabTag() + " " + main.getLocalActivityManager().getCurrentActivity() + " " + main.getTabHost().getCurrentView() + " " + main.getLocalActivityManager().getCurrentId());
			System.out.println(visibleText(main.getTabHost().getCurrentView()));
			assertTrue(main.getTabHost().getCurrentView().isShown());
		}
	}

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
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("发现新版本 2.0.0", String.valueOf(shadowOf(dialog).getTitle()));
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("新增藏品估值"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view;
		while ((view = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED " + view);
		view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.getBaseUrl() + "/pages/download", view.getDataString());
	}

	/** S5: nothing is shown; the stand-in keeps the push id against alice. */
	@Test
	public void pushRegistrationIdIsSentToTheServer() throws Exception {
		String token = JPushInterface.getRegistrationID(main);
		waitFor(() -> {
			try {
				for (JSONObject device : table("devices")) {
					if (device.optInt("user_id") == 1 && token.equals(device.optString("token"))) {
						return "android".equals(device.optString("device"));
					}
				}
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	private void pressBack() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** S6 */
	@Test
	public void backShowsExitTipAndASecondBackWithinTwoSecondsExits() {
		System.out.println("NOW " + System.currentTimeMillis());
		pressBack();
		for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) System.out.println("TOAST [" + ((org.robolectric.shadows.ShadowToast) org.robolectric.shadow.api.Shadow.extract(t)).toString() + ShadowToast.showedToast("再按一次退出程序") + main.isFinishing() + "] " );
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("FIN " + main.isFinishing() + ShadowToast.shownToastCount());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Later than 2 s the tip shows again; a second press within 2 s of it exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ShadowToast.reset();
		pressBack();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressBack();
		assertTrue(main.isFinishing());
	}
}
