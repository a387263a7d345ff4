/*
 * Checks the settings screen for a user signed in by aliceSignedIn. It covers logout through a
 * confirm dialog and the hand-back via Main to Login, the version and cache-size rows, and
 * clearing the image cache. It also covers the rows that open the account, address, notify and web
 * pages. Each test starts from a freshly built SettingActivity. The cache test rebuilds it after
 * writing a file so the size is read again on creation.
 */
package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gardafen.android.R;
import com.gardafen.android.activity.AccountSettingActivity;
import com.gardafen.android.activity.AddressManageActivity;
import com.gardafen.android.activity.LoginActivity;
import com.gardafen.android.activity.MainActivity;
import com.gardafen.android.activity.NotifySettingActivity;
import com.gardafen.android.activity.SettingActivity;
import com.gardafen.android.activity.WebActivity;
import com.gardafen.android.base.GardaFenApplication;
import com.gotye.api.GotyeAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** S16-S21: the settings screen of a signed-in user. */
public class SettingTest extends AccountTestBase {

	private Activity setting;

	@Before
	public void openSetting() {
		aliceSignedIn();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** S16: Main, brought back with CLEAR_TOP|SINGLE_TOP, hands on to Login. */
	@Test
	public void logOutAfterConfirmReturnsToLogin() {
		// Main is built first so there is an existing activity to receive the CLEAR_TOP|SINGLE_TOP
		// intent through newIntent later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(setting, R.id.btn_logout);
		assertEquals("确定要退出登录吗？", alert());
		confirm();
		waitFor(setting::isFinishing);

		assertFalse(GardaFenApplication.getConfigManager().isLogined());
		// Logout clears the stored token and the chat login, not only the logged-in flag.
		assertNull(GardaFenApplication.getConfigManager().getSession().getAuthenticationToken());
		assertNull(GotyeAPI.getInstance().getLoginUser());
		Intent back = next(setting, MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

		// Delivering the intent to the existing Main through newIntent mimics CLEAR_TOP|SINGLE_TOP
		// reuse. Main must then finish and start Login.
		main.newIntent(back);
		assertTrue(main.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), nextScreen(main.get()));
	}

	/** S17 */
	@Test
	public void showsVersionAndCacheSizeAndOpensAccountAndAddresses() {
		assertEquals("1.0", text(setting, R.id.txt_version));
		// With nothing in the image cache, the size reads 0B.
		assertEquals("0B", text(setting, R.id.txt_cache_size));
		click(setting, R.id.btn_account_setting);
		assertEquals(AccountSettingActivity.class.getName(), nextScreen(setting));
		click(setting, R.id.btn_address_manage);
		assertEquals(AddressManageActivity.class.getName(), nextScreen(setting));
	}

	/** S18 */
	@Test
	public void clearCacheAfterConfirmEmptiesTheImageCache() throws Exception {
		File image = new File(setting.getFilesDir(), "image/cached.jpg");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			// 2048 zero bytes are written, which shows as 2.00KB: 2048 / 1024 = 2, formatted with
			// two decimals.
			out.write(new byte[2048]);
		}
		// Rebuilt so the size is measured after the file exists. The activity built in @Before
		// measured an empty cache.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2.00KB", text(setting, R.id.txt_cache_size));

		click(setting, R.id.btn_clear_cache);
		assertEquals("确定要清除缓存吗？", alert());
		confirm();
		// Clearing both deletes the file and updates the label, without rebuilding the screen.
		assertEquals("0B", text(setting, R.id.txt_cache_size));
		assertFalse(image.exists());
	}

	/** S19 */
	@Test
	public void notifySettingsOpensItsScreen() {
		click(setting, R.id.btn_notify_setting);
		Activity notify = open(shadowOf(setting).getNextStartedActivity());
		assertTrue(notify instanceof NotifySettingActivity);
		click(notify, R.id.btn_back);
		assertTrue(notify.isFinishing());
	}

	/** S20 */
	@Test
	public void aboutAndServicesOpenTheirPagesInWebActivity() {
		// Each row pairs the title extra with the URL extra that the click must pass. WebActivity
		// must show the same title and load exactly that URL.
		String[][] rows = {{"关于我们", "http://www.shop.example/pages/about"}, {"服务条款", "http://www.shop.example/pages/services"}};
		int[] ids = {R.id.btn_about, R.id.btn_services};
		for (int i = 0; i < ids.length; i++) {
			click(setting, ids[i]);
			Intent intent = shadowOf(setting).getNextStartedActivity();
			assertEquals(rows[i][0], intent.getStringExtra("title"));
			assertEquals(rows[i][1], intent.getStringExtra("url"));
			WebActivity web = open(intent);
			assertEquals(rows[i][0], text(web, R.id.txt_title));
			assertEquals(rows[i][1], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	/** S21: the check-version row has an empty handler. */
	@Test
	public void checkVersionRowDoesNothing() {
		// Counting dialogs before the click and comparing afterwards shows the click added none,
		// whatever dialogs were already shown.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(setting, R.id.btn_check_version);
		waitFor(() -> true);
		// Null means the click started no activity.
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(setting.isFinishing());
	}
}
