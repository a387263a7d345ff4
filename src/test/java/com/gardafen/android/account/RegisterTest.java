/*
 * Covers sign-up by phone and the password reset by phone against the test server. Each test
 * builds its own RegisterByPhoneActivity or FindByPhoneActivity, asks for a code through getCode,
 * and reads the code the server issued with lastVerifyCode. It then completes or fails the flow.
 * Success is awaited through the activity finishing, server refusals are read from toasts, and
 * local input checks from alerts. The reset test ends by signing in with the new password to show
 * the server stored it.
 */
package com.gardafen.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gardafen.android.R;
import com.gardafen.android.activity.FindByPhoneActivity;
import com.gardafen.android.activity.RegisterByEmailActivity;
import com.gardafen.android.activity.RegisterByPhoneActivity;
import com.gardafen.android.base.GardaFenApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** S10-S14: registration by phone (and the switch to email) and the password reset by phone. */
public class RegisterTest extends AccountTestBase {

	/**
	 * A number with no account on the server: sign-up accepts it and the reset flow refuses it.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** Asks for a code and waits until the screen has locked the phone field for the countdown. */
	private static void getCode(Activity activity, String phone) {
		type(activity, R.id.edit_phone, phone);
		click(activity, R.id.btn_get_code);
		// The phone field is disabled only once the code request succeeded and the countdown
		// started. Waiting on it keeps later steps from racing the reply.
		waitFor(() -> !activity.findViewById(R.id.edit_phone).isEnabled());
	}

	/** S10 */
	@Test
	public void getCodeLocksThePhoneAndCountsDown() {
		Activity register = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		getCode(register, NEW_PHONE);
		// lastVerifyCode reads the code the server holds for this number, so a non-null value
		// shows a code was issued.
		assertNotNull(server.lastVerifyCode(NEW_PHONE));
		assertFalse(register.findViewById(R.id.btn_get_code).isEnabled());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second of fake time the label may read 59 or 60 seconds, depending on when the
		// first tick fires, so both values are accepted.
		assertTrue(text(register, R.id.btn_get_code).matches("(59|60)秒"));
	}

	/** S11 */
	@Test
	public void completeSignsUpWithTheSmsCode() {
		Activity register = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		getCode(register, NEW_PHONE);
		// The code actually issued is typed, so completion depends on the server accepting it.
		type(register, R.id.edit_code, server.lastVerifyCode(NEW_PHONE));
		type(register, R.id.edit_nickname, "新藏友");
		type(register, R.id.edit_password, "secret99");
		click(register, R.id.btn_complete);
		waitFor(register::isFinishing);

		// RESULT_OK is the result that LoginTest shows LoginActivity turning into a jump to Main.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(GardaFenApplication.getConfigManager().isLogined());
		assertEquals("新藏友", GardaFenApplication.getConfigManager().getSession().getName());
	}

	@Test
	public void wrongCodeShowsTheServersMessage() {
		Activity register = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		getCode(register, NEW_PHONE);
		// Picks a six-digit code sure to differ from the issued one: 000000, unless that was the
		// issued code, in which case 111111.
		type(register, R.id.edit_code, "000000".equals(server.lastVerifyCode(NEW_PHONE)) ? "111111" : "000000");
		type(register, R.id.edit_nickname, "新藏友");
		type(register, R.id.edit_password, "secret99");
		assertEquals("验证码错误", clickForToast(register, R.id.btn_complete));
		assertFalse(register.isFinishing());
		assertFalse(GardaFenApplication.getConfigManager().isLogined());
	}

	@Test
	public void emptyNicknameIsCheckedBeforeAnyRequest() {
		Activity register = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		type(register, R.id.edit_phone, NEW_PHONE);
		type(register, R.id.edit_code, "123456");
		// Nickname and password are both left empty, and the alert asserted is the nickname one.
		click(register, R.id.btn_complete);
		assertEquals("请输入昵称", alert());
	}

	/** S12 */
	@Test
	public void registerScreensSwitchBetweenPhoneAndEmail() {
		Activity byPhone = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		click(byPhone, R.id.btn_email);
		// Each switch finishes the current register screen as it starts the other, so only one of
		// them stays open.
		assertTrue(byPhone.isFinishing());
		Intent toEmail = shadowOf(byPhone).getNextStartedActivity();
		Activity byEmail = open(toEmail);
		assertTrue(byEmail instanceof RegisterByEmailActivity);

		click(byEmail, R.id.btn_phone);
		assertTrue(byEmail.isFinishing());
		Intent toPhone = shadowOf(byEmail).getNextStartedActivity();
		assertEquals(RegisterByPhoneActivity.class.getName(), toPhone.getComponent().getClassName());
		// Each switch hands the caller's pending result on, so sign-up still reaches it.
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toEmail.getFlags() & toPhone.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	}

	/** S13 */
	@Test
	public void findGetsAResetCodeForARegisteredPhone() {
		Activity find = Robolectric.buildActivity(FindByPhoneActivity.class).setup().get();
		// 13800000001 belongs to an existing account, so the reset code is issued and the button
		// locks.
		getCode(find, "13800000001");
		assertNotNull(server.lastVerifyCode("13800000001"));
		assertFalse(find.findViewById(R.id.btn_get_code).isEnabled());
	}

	@Test
	public void findRefusesAPhoneWithNoAccount() {
		Activity find = Robolectric.buildActivity(FindByPhoneActivity.class).setup().get();
		type(find, R.id.edit_phone, NEW_PHONE);
		assertEquals("该手机号尚未注册", clickForToast(find, R.id.btn_get_code));
		// A refused request leaves the phone field enabled, the opposite of the state getCode
		// waits for.
		assertTrue(find.findViewById(R.id.edit_phone).isEnabled());
	}

	/** S14: the new password then signs in. */
	@Test
	public void resetSetsTheNewPassword() {
		Activity find = Robolectric.buildActivity(FindByPhoneActivity.class).setup().get();
		getCode(find, "13800000004");
		type(find, R.id.edit_code, server.lastVerifyCode("13800000004"));
		type(find, R.id.edit_password, "dave-new-1");
		click(find, R.id.btn_complete);
		waitFor(find::isFinishing);
		// A reset does not sign the user in, so the app stays logged out.
		assertFalse(GardaFenApplication.getConfigManager().isLogined());

		// The sign-in can only succeed if the server stored the reset password. The nickname then
		// confirms it is the same account.
		signIn("13800000004", "dave-new-1");
		assertEquals("路人甲", GardaFenApplication.getConfigManager().getSession().getName());
	}
}
