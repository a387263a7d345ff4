/*
 * Drives the login screen in Robolectric. Each test builds a fresh LoginActivity, types into its
 * fields or clicks its buttons, then checks which screen was started next, what alert or toast
 * appeared, and what session and chat login the config manager and GotyeAPI hold afterwards. Tests
 * that reach the server poll with waitFor, either on the activity finishing or on a toast
 * appearing. Tests that stop at local input checks assert straight after the click.
 */
package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.gardafen.android.R;
import com.gardafen.android.activity.FindByEmailActivity;
import com.gardafen.android.activity.FindByPhoneActivity;
import com.gardafen.android.activity.LoginActivity;
import com.gardafen.android.activity.MainActivity;
import com.gardafen.android.activity.RegisterByEmailActivity;
import com.gardafen.android.activity.RegisterByPhoneActivity;
import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;
import com.gotye.api.GotyeAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** S7-S9, S15: the login screen. */
public class LoginTest extends AccountTestBase {

	/**
	 * Rebuilt before every test by openLogin, so no test sees another test's typed text or started
	 * intents.
	 */
	private Activity login;

	@Before
	public void openLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * The login, register and find panels reuse the same child ids (btn_email sits in both the
	 * register and find layouts). The lookup therefore narrows to the panel layout first and then
	 * finds the button inside it.
	 */
	private View in(int layout, int id) {
		return login.findViewById(layout).findViewById(id);
	}

	/** S7 */
	@Test
	public void signInByEmailAndPasswordOpensMain() {
		type(login, R.id.edit_account, "alice@example.com");
		type(login, R.id.edit_password, "alice123");
		click(login, R.id.btn_login);
		// Success is detected by the activity finishing rather than by a toast, so the assertions
		// below run only after the sign-in reply has been handled.
		waitFor(login::isFinishing);

		assertEquals(MainActivity.class.getName(), nextScreen(login));
		Session session = GardaFenApplication.getConfigManager().getSession();
		assertTrue(GardaFenApplication.getConfigManager().isLogined());
		assertEquals("10001", session.getUid());
		assertEquals("艾丽丝", session.getName());
		assertEquals("token-alice", session.getAuthenticationToken());
		// The chat login uses the uid string as its user name, so it must match the session's uid
		// of 10001 checked above.
		assertEquals("10001", GotyeAPI.getInstance().getLoginUser().getName());
	}

	@Test
	public void emptyPasswordIsCheckedBeforeAnyRequest() {
		type(login, R.id.edit_account, "13800000001");
		click(login, R.id.btn_login);
		// The alert is asserted straight after the click, with no waitFor, because this check
		// happens without waiting on any reply.
		assertEquals("请输入密码", alert());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		type(login, R.id.edit_account, "13800000001");
		type(login, R.id.edit_password, "wrong-pass");
		// clickForToast resets the toast count before clicking. The text returned is therefore the
		// reply to this attempt, not an earlier toast.
		assertEquals("账号或密码错误", clickForToast(login, R.id.btn_login));
		assertFalse(login.isFinishing());
		assertFalse(GardaFenApplication.getConfigManager().isLogined());
	}

	/** S8: WeChat through the ShareSDK stand-in; the server makes the account on first sign-in. */
	@Test
	public void socialSignInOpensMainWithTheNewAccount() {
		click(login, R.id.btn_login_wechat);
		waitFor(login::isFinishing);

		assertEquals(MainActivity.class.getName(), nextScreen(login));
		assertTrue(GardaFenApplication.getConfigManager().isLogined());
		Session session = GardaFenApplication.getConfigManager().getSession();
		assertEquals("Wechat user", session.getName());
		// The uid comes from the account the server creates on this sign-in. The chat login name
		// is compared with whatever uid the session got, not with a fixed value.
		assertEquals(session.getUid(), GotyeAPI.getInstance().getLoginUser().getName());
	}

	/** S9, S15: register (for result; RESULT_OK opens Main), register by email, find by phone and by email. */
	@Test
	public void registerAndFindLinksOpenTheirScreens() {
		in(R.id.layout_content_login, R.id.btn_show_find).performClick();
		assertEquals(FindByPhoneActivity.class.getName(), nextScreen(login));
		in(R.id.layout_content_register, R.id.btn_email).performClick();
		assertEquals(RegisterByEmailActivity.class.getName(), nextScreen(login));
		in(R.id.layout_content_find, R.id.btn_email).performClick();
		assertEquals(FindByEmailActivity.class.getName(), nextScreen(login));

		in(R.id.layout_content_login, R.id.btn_show_register).performClick();
		// Register is the only link here started for a result. Its request code is what lets
		// LoginActivity recognise the reply when it arrives.
		ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterByPhoneActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(LoginActivity.REQUEST_REGISTER, register.requestCode);

		// Feeding RESULT_OK back on the register request simulates a finished sign-up. Login must
		// then start Main and finish itself.
		shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), nextScreen(login));
		assertTrue(login.isFinishing());
	}

	/** S15: the find-by-email screen holds its title and a back button. */
	@Test
	public void findByEmailShowsItsTitleAndGoesBack() {
		in(R.id.layout_content_find, R.id.btn_email).performClick();
		Activity find = open(shadowOf(login).getNextStartedActivity());
		// Only checks that some text is shown; the exact title string is not fixed by the test.
		assertFalse(screenText(find).isEmpty());
		click(find, R.id.btn_back);
		assertTrue(find.isFinishing());
	}
}
